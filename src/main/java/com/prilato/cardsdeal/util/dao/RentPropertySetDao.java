/*
 * Maps RentPropertySetBean objects to rent_property_set_table, whose primary key is the pair
 * rent_type_key and total_property_set, with money_value as the remaining column. greenDAO's
 * AbstractDao takes one key per entity, so readKey and getKey fold the pair into a single String
 * of the two numbers joined by a semicolon. The two methods must build it the same way so that
 * keys read from a cursor match keys taken from beans. No rowid feeds the key, so
 * updateKeyAfterInsert leaves the bean as it is.
 */
package com.prilato.cardsdeal.util.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.prilato.cardsdeal.util.bean.RentPropertySetBean;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "rent_property_set_table".
*/
public class RentPropertySetDao extends AbstractDao<RentPropertySetBean, String> {

    public static final String TABLENAME = "rent_property_set_table";

    /**
     * Properties of entity RentPropertySetBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * This property and totalPropertySet are both flagged as primary key, matching the
         * two-column PRIMARY KEY in createTable.
         */
        public final static Property rentTypeKey = new Property(0, Integer.class, "rent_type_key", true, "rent_type_key");
        public final static Property totalPropertySet = new Property(1, Integer.class, "total_property_set", true, "total_property_set");
        public final static Property moneyValue = new Property(2, Integer.class, "money_value", false, "money_value");
    }


    RentPropertySetDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With no INTEGER PRIMARY KEY, the rowid is not part of the key, and inserting a rent type
        // and set count pair that already exists fails on the constraint. Every column is NOT NULL
        // with no default, but bindValues always supplies all three.
        db.execSQL("CREATE TABLE " + constraint + "'" +TABLENAME + "' (" + //
                "'rent_type_key' INTEGER NOT NULL ," + // 0: rentTypeKey
                "'total_property_set' INTEGER NOT NULL," + // 1: totalPropSet
                "'money_value' INTEGER NOT NULL," + // 2: moneyValue
                "PRIMARY KEY (rent_type_key, total_property_set)" +
                ");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, RentPropertySetBean entity) {
        stmt.clearBindings();
 
        // Bind indexes follow column order: rent type 1, set count 2, money value 3.
        stmt.bindLong(1, entity.getRentTypeKey());
        stmt.bindLong(2, entity.getTotalPropSet());
        stmt.bindLong(3, entity.getMoneyValue());
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        StringBuilder tmp = new StringBuilder();
        // Rent type 5 with set count 12 gives "5;12". NULL parts read as 0, though the NOT NULL
        // columns keep stored rows from having any.
        tmp.append(cursor.isNull(offset + 0) ? 0 : cursor.getInt(offset + 0));
        tmp.append(";");
        tmp.append(cursor.isNull(offset + 1) ? 0 : cursor.getInt(offset + 1));
        String returnVal = tmp.toString();
        tmp.delete(0,tmp.length());
        return returnVal;
    }    

    /** @inheritdoc */
    @Override
    public RentPropertySetBean readEntity(Cursor cursor, int offset) {
        // Arguments follow column order, and any NULL integer reads as 0.
        RentPropertySetBean entity = new RentPropertySetBean( //
            cursor.isNull(offset + 0) ? 0 : cursor.getInt(offset + 0), // rentTypeKey
            cursor.isNull(offset + 1) ? 0 : cursor.getInt(offset + 1), // totalPropSet
            cursor.isNull(offset + 2) ? 0 : cursor.getInt(offset + 2) // moneyValue
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, RentPropertySetBean entity, int offset) {
        entity.setRentTypeKey(cursor.isNull(offset + 0) ? 0 : cursor.getInt(offset + 0));
        entity.setTotalPropSet(cursor.isNull(offset + 1) ? 0 : cursor.getInt(offset + 1));
        entity.setMoneyValue(cursor.isNull(offset + 2) ? 0 : cursor.getInt(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(RentPropertySetBean entity, long rowId) {
        // No key is built from the rowId, since the key comes from two columns the bean already
        // holds, so the bean is not changed.
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(RentPropertySetBean entity) {
        // Joins the two key parts with a semicolon, as readKey does: rent type 2 and set count 3
        // give "2;3". A null entity gives null.
        if (entity != null) {
            StringBuilder tmp = new StringBuilder();
            tmp.append(entity.getRentTypeKey());
            tmp.append(";");
            tmp.append(entity.getTotalPropSet());
            String returnVal = tmp.toString();
            tmp.delete(0,tmp.length());
            return returnVal;
        } else {
            return null;
        }
    }
    
    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
