/*
 * Maps CardTypeBean objects to rent_card_table, which stores only key, money_value and card_name,
 * through the AbstractDao hooks greenDAO calls for binding, reading and keying. The bean's rent
 * type key and default key have no columns here. Reads set them to 0 or leave them alone, and
 * writes drop them. Properties ordinals, column order, bind indexes and cursor offsets must match.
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
 * DAO for table "rent_card_table".
*/
public class RentCardDao extends AbstractDao<CardTypeBean, Long> {

    public static final String TABLENAME = "rent_card_table";

    /**
     * Properties of entity CardTypeBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property key = new Property(0, Integer.class, "key", true, "key");
        public final static Property moneyValue = new Property(1, Integer.class, "money_value", false, "money_value");
        public final static Property cardName = new Property(2, String.class, "card_name", false, "card_name");
    }


    RentCardDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // key as INTEGER PRIMARY KEY is the rowid, so the rowId given to updateKeyAfterInsert is
        // this column's value.
        db.execSQL("CREATE TABLE " + constraint + "'" +TABLENAME + "' (" + //
                "'key' INTEGER PRIMARY KEY ," + // 0: key
                "'money_value' INTEGER NOT NULL DEFAULT 1," + // 1: moneyValue
                "'card_name' TEXT NOT NULL" + //2: cardName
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
 
        // Binds the bean's key on every insert, so SQLite stores that value instead of choosing
        // one.
        stmt.bindLong(1, entity.getKey());
        stmt.bindLong(2, entity.getMoneyValue());
        // bindString throws on a null name, so a bean needs a card name before it is written.
        stmt.bindString(3, entity.getCardName());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? Long.valueOf(0L) : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public CardTypeBean readEntity(Cursor cursor, int offset) {
        // Only three columns exist, so the last two arguments are fixed zeros; NULL integers read
        // as 0 and a NULL name as null.
        CardTypeBean entity = new CardTypeBean( //
            cursor.isNull(offset + 0) ? 0 : cursor.getInt(offset + 0), // key
            cursor.isNull(offset + 1) ? 0 : cursor.getInt(offset + 1), // moneyValue
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // cardName
            0,
            0
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CardTypeBean entity, int offset) {
        // Sets only three fields, so a reused bean keeps whatever rent type key and default key it
        // had.
        entity.setKey(cursor.isNull(offset + 0) ? 0 : cursor.getInt(offset + 0));
        entity.setMoneyValue(cursor.isNull(offset + 1) ? 0 : cursor.getInt(offset + 1));
        entity.setCardName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(CardTypeBean entity, long rowId) {
        // Integer.parseInt on the rowId text throws NumberFormatException for a rowId beyond int
        // range.
        entity.setKey(Integer.parseInt(String.valueOf(rowId)));
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(CardTypeBean entity) {
        // A null entity gives 0.
        return entity != null ? Long.parseLong(String.valueOf(entity.getKey())) : Long.valueOf(0L);
    }
    
    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
