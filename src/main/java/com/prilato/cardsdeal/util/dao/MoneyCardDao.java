/*
 * Maps CardTypeBean objects to rows of money_card_table, whose integer key column is an INTEGER
 * PRIMARY KEY. Writes go through bindValues. Reads go through readKey and the two readEntity
 * overloads. After an insert, updateKeyAfterInsert copies the new row id into the bean as an int.
 * Each bound bean is logged at debug level.
 */
package com.prilato.cardsdeal.util.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.prilato.cardsdeal.util.bean.CardTypeBean;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** 
 * DAO for table "money_card_table".
*/
public class MoneyCardDao extends AbstractDao<CardTypeBean, Long> {

    public static final String TABLENAME = "money_card_table";
    private  Logger log = LoggerFactory.getLogger(MoneyCardDao.class);

    /**
     * Properties of entity CardTypeBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Column indexes 0 to 2 here match bind slots 1 to 3 in bindValues and cursor offsets +0
         * to +2 in readEntity; reordering one means reordering all three.
         */
        public final static Property key = new Property(0, Integer.class, "key", true, "key");
        public final static Property moneyValue = new Property(1, Integer.class, "money_value", false, "money_value");
        public final static Property cardName = new Property(2, String.class, "card_name", false, "card_name");
    };


    MoneyCardDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'money_card_table' (" + //
                "'key' INTEGER PRIMARY KEY ," + // 0: key
                "'money_value' c DEFAULT 1," + // 1: moneyValue
                "'card_name' TEXT NOT NULL);"); // 2: cardName
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, CardTypeBean entity) {
        // The statement is reused across rows, so earlier bindings are cleared first; any slot not
        // bound below is then NULL.
        stmt.clearBindings();
        log.debug("bindValues " + entity.toString());
        stmt.bindLong(1, entity.getKey());
        stmt.bindLong(2, entity.getMoneyValue());
 
        // A null name leaves slot 3 NULL, which the NOT NULL constraint on card_name refuses at
        // insert time.
        String cardName = entity.getCardName();
        if (cardName != null) {
            stmt.bindString(3, cardName);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL key column reads as 0, not null.
        return cursor.isNull(offset + 0) ? 0 : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public CardTypeBean readEntity(Cursor cursor, int offset) {
 
    	  // The two trailing zeros fill constructor arguments that have no column in this table.
    	  CardTypeBean entity = new CardTypeBean( //
        		  cursor.isNull(offset + 0) ? 0 : cursor.getInt(offset + 0), //  key
        		  cursor.isNull(offset + 1) ? 0 : cursor.getInt(offset + 1), // moneyValue
        		  cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // cardName
        		  0, 0
        	);
        return entity;        
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CardTypeBean entity, int offset) {
        entity.setKey(cursor.isNull(offset + 0) ? 0 : cursor.getInt(offset + 0));
        entity.setMoneyValue(cursor.isNull(offset + 1) ? 0 : cursor.getInt(offset + 1));
        entity.setCardName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(CardTypeBean entity, long rowId) {
        // The row id is narrowed to int through its text form, e.g. 42 becomes "42" and then 42; a
        // row id above Integer.MAX_VALUE makes parseInt throw NumberFormatException.
        entity.setKey(Integer.parseInt(String.valueOf(rowId)));
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(CardTypeBean entity) {
        // Widens the int key to Long through its text form, e.g. 7 gives 7L; a null bean yields 0L
        // rather than null.
        if(entity != null) {
        	return Long.parseLong(String.valueOf(entity.getKey()));
        } else {
            return 0L;
        }
     }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
