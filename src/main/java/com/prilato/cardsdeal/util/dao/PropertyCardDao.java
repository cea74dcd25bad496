/*
 * Maps CardTypeBean objects to rows of property_card_table for greenDAO's AbstractDao, which calls
 * the hooks here. bindValues fills insert and update statements, the two readEntity methods and
 * readKey turn cursor rows back into beans and keys, and getKey and updateKeyAfterInsert tie each
 * bean to its integer key. A column's Properties ordinal, its place in CREATE TABLE, its bind
 * index (ordinal plus one) and its cursor offset must change together. The table has to exist,
 * through createTable, before the DAO reads or writes it.
 */
package com.prilato.cardsdeal.util.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.prilato.cardsdeal.util.bean.CardTypeBean;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "property_card_table".
*/
public class PropertyCardDao extends AbstractDao<CardTypeBean, Long> {

    public static final String TABLENAME = "property_card_table";

    /**
     * Properties of entity CardTypeBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property key = new Property(0, Integer.class, "key", true, "key");
        public final static Property moneyValue = new Property(1, Integer.class, "money_value", false, "money_value");
        public final static Property rentTypeKey = new Property(2, Integer.class, "rent_type_key", false, "rent_type_key");
        public final static Property cardName = new Property(3, String.class, "card_name", false, "card_name");
    }


    PropertyCardDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // An empty constraint gives a plain CREATE TABLE, which fails if the table is already
        // there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // As an INTEGER PRIMARY KEY, key is SQLite's rowid alias, so its value is also the rowId
        // handed to updateKeyAfterInsert.
        db.execSQL("CREATE TABLE " + constraint + "'" +TABLENAME + "' (" + //
                "'key' INTEGER PRIMARY KEY ," + // 0: key
                "'money_value' INTEGER NOT NULL DEFAULT 1," + // 1: moneyValue
                "'rent_type_key' INTEGER NOT NULL DEFAULT 1," + // 2: rentTypeKey
                "'card_name' TEXT NOT NULL" + //3: cardName
                ");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, CardTypeBean entity) {
        stmt.clearBindings();
 
        // The key is always bound, so a row keeps the bean's own key rather than one SQLite would
        // pick.
        stmt.bindLong(1, entity.getKey());
        stmt.bindLong(2, entity.getMoneyValue());
        stmt.bindLong(3, entity.getRentTypeKey());
        // Android's bindString throws IllegalArgumentException on null, so a bean with no card
        // name cannot be written.
        stmt.bindString(4, entity.getCardName());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? Long.valueOf(0L) : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public CardTypeBean readEntity(Cursor cursor, int offset) {
        // Arguments go key, money_value, card_name, rent_type_key, so offset 3 is read before
        // offset 2. The fifth argument is a fixed 0 because this table has no column for it, and
        // NULL integers read as 0 and a NULL name as null.
        CardTypeBean entity = new CardTypeBean( //
            cursor.isNull(offset + 0) ? 0 : cursor.getInt(offset + 0), // key
            cursor.isNull(offset + 1) ? 0 : cursor.getInt(offset + 1), // moneyValue
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // cardName
            cursor.isNull(offset + 2) ? 0 : cursor.getInt(offset + 2), // rentTypeKey
            0
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CardTypeBean entity, int offset) {
        // Unlike the constructor form, this sets only the four mapped fields, so a reused bean
        // keeps its earlier default key.
        entity.setKey(cursor.isNull(offset + 0) ? 0 : cursor.getInt(offset + 0));
        entity.setMoneyValue(cursor.isNull(offset + 1) ? 0 : cursor.getInt(offset + 1));
        entity.setRentTypeKey(cursor.isNull(offset + 2) ? 0 : cursor.getInt(offset + 2));
        entity.setCardName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(CardTypeBean entity, long rowId) {
        // The rowId reaches int through its decimal text, so a rowId above Integer.MAX_VALUE
        // throws NumberFormatException.
        entity.setKey(Integer.parseInt(String.valueOf(rowId)));
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(CardTypeBean entity) {
        // Widens the int key to Long through its text; a null entity gives 0.
        return entity != null ? Long.parseLong(String.valueOf(entity.getKey())) : Long.valueOf(0L);
    }
    
    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
