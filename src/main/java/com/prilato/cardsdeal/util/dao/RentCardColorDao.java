package com.prilato.cardsdeal.util.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.prilato.cardsdeal.util.bean.RentLinkBean;

import java.util.Locale;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "rent_color_table".
*/
public class RentCardColorDao extends AbstractDao<RentLinkBean, Long> {

    public static final String TABLENAME = "rent_color_table";

    /**
     * Properties of entity RentLinkBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property rentKey = new Property(0, Integer.class, "rent_key", true, "rent_key");
        /**
         * Both properties are flagged as primary key, and together they form the composite key
         * declared in createTable.
         */
        public final static Property propertyKey = new Property(1, Integer.class, "property_key", true, "property_key");
    }


    RentCardColorDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        StringBuilder tmp = new StringBuilder();
        // Column names come from Properties, so changing a columnName also changes the table
        // schema.
        tmp.append("CREATE TABLE " + constraint + "'" +TABLENAME + "' " +
                "('" + Properties.rentKey.columnName + "' INTEGER NOT NULL DEFAULT 0, '" +
                        Properties.propertyKey.columnName + "' INTEGER NOT NULL DEFAULT 0, " +
                        "PRIMARY KEY ('" + Properties.rentKey.columnName + "', '" +
                        Properties.propertyKey.columnName + "'));");
        db.execSQL(tmp.toString());
        tmp.delete(0,tmp.length());
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, RentLinkBean entity) {
        stmt.clearBindings();
 
        // The bean's key fills rent_key. Binding order must follow column order: rent_key, then
        // property_key.
        stmt.bindLong(1, entity.getKey());
        stmt.bindLong(2, entity.getPropertyKey());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        StringBuilder tmp = new StringBuilder();
        // Joins the two columns as decimal digits, the property key padded to ten digits, and
        // parses the result. For example, rent key 12 with property key 3 gives 120000000003.
        tmp.append(cursor.isNull(offset + 0) ? Long.valueOf(0L) : cursor.getLong(offset + 0));
        tmp.append(String.format(Locale.US, "%010d", cursor.isNull(offset + 1) ? 0 : cursor.getInt(offset + 1)));
        String tempStr = tmp.toString();
        tmp.delete(0,tmp.length());
        return Long.parseLong(tempStr);
    }    

    /** @inheritdoc */
    @Override
    public RentLinkBean readEntity(Cursor cursor, int offset) {
        RentLinkBean entity = new RentLinkBean( //
            cursor.isNull(offset + 0) ? 0 : cursor.getInt(offset + 0), // key
            cursor.isNull(offset + 1) ? 0 : cursor.getInt(offset + 1) // propertyKey
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, RentLinkBean entity, int offset) {
        entity.setKey(cursor.isNull(offset + 0) ? 0 : cursor.getInt(offset + 0));
        entity.setPropertyKey(cursor.isNull(offset + 1) ? 0 : cursor.getInt(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(RentLinkBean entity, long rowId) {
        // The key is not taken from rowId. The key built by getKey is returned and the bean is
        // left unchanged.
        return getKey(entity);
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(RentLinkBean entity) {
        // Uses the same digit join as readKey: rent key 4 with property key 10 gives 40000000010.
        // A null entity gives 0.
        if (entity != null) {
            StringBuilder tmp = new StringBuilder();
            tmp.append(entity.getKey());
            tmp.append(String.format(Locale.US, "%010d", entity.getPropertyKey()));
            String tempStr = tmp.toString();
            tmp.delete(0,tmp.length());
            return Long.parseLong(tempStr);
        } else {
            return Long.valueOf(0L);
        }
    }
    
    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
