/*
 * Stores RentLinkBean links in a two-column SQLite table through greenDAO's AbstractDao, and the
 * two integer columns together form the primary key. The DAO's String key is the two ints joined
 * by a semicolon. readKey builds it from a cursor row and getKey builds it from an entity, so both
 * must keep the same format. bindValues writes the columns in the order createTable declares them,
 * and both readEntity methods read them back in that order.
 */
package com.prilato.cardsdeal.util.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.prilato.cardsdeal.util.bean.RentLinkBean;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class WildcardRentTypeDao extends AbstractDao<RentLinkBean, String> {

    public static final String TABLENAME = "wildcard_rent_type_table";

    public static class Properties{
        /**
         * Both properties are flagged as primary key. Their ordinals 0 and 1 match the column
         * order used by bindValues and by the cursor reads.
         */
        public final static Property propertyWildCardKey = new Property(0, Integer.class, "wildcard_property_key", true, "wildcard_property_key");
        public final static Property propertyKey = new Property(1, Integer.class, "property_key", true, "property_key");
    }

    WildcardRentTypeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The composite primary key lets each pair of values appear only once, so SQLite rejects a
        // second insert of the same pair.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
                "'wildcard_property_key' INTEGER NOT NULL ," + // 0: key
                "'property_key' INTEGER NOT NULL," + // 1: propertyKey
                "PRIMARY KEY (wildcard_property_key, property_key));");
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, RentLinkBean entity) {
        stmt.clearBindings();

        // SQLite bind indexes start at 1, so index 1 is the first column and index 2 the second.
        stmt.bindLong(1, entity.getKey());
        stmt.bindLong(2, entity.getPropertyKey());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        StringBuilder key = new StringBuilder();
        // The two ints are joined with a semicolon: wildcard 3 and property 12 give "3;12". A null
        // column reads as 0.
        key.append(cursor.isNull(offset + 0) ? 0 : cursor.getInt(offset + 0)).append(";")
                .append(cursor.isNull(offset + 1) ? 0 : cursor.getInt(offset + 1));
        String result = key.toString();
        key.delete(0,key.length());
        return result;
    }

    @Override
    public RentLinkBean readEntity(Cursor cursor, int offset) {
        RentLinkBean entity = new RentLinkBean(
                cursor.isNull(offset + 0)? 0 : cursor.getInt(offset+0),
                cursor.isNull(offset + 1)? 0 : cursor.getInt(offset+1));

        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, RentLinkBean entity, int offset) {
        entity.setKey(cursor.isNull(offset + 0)? 0 : cursor.getInt(offset+0));
        entity.setPropertyKey(cursor.isNull(offset + 1)? 0 : cursor.getInt(offset+1));
    }

    @Override
    protected String updateKeyAfterInsert(RentLinkBean entity, long rowId) {
        // The key comes from the entity's two fields, so the SQLite row id is not used to set it.
        return null;
    }

    @Override
    public String getKey(RentLinkBean entity) {
        String result = null;
        // A null entity yields a null key.
        if(entity != null){
            StringBuilder key = new StringBuilder();

            key.append(entity.getKey()).append(";").append(entity.getPropertyKey());
            result = key.toString();
            key.delete(0,key.length());
        }
        return result;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
