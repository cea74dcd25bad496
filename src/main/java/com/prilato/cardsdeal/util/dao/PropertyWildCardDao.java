/*
 * Maps CardTypeBean objects to property_wildcard_table, whose four columns are key, money_value,
 * card_name and selected_key, through the hooks greenDAO's AbstractDao calls to bind statements,
 * read cursor rows and track keys. The selected_key column is held in the bean's default key, and
 * the bean's rent type key has no column here. Properties ordinals, CREATE TABLE order, bind
 * indexes and cursor offsets must stay in step.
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
 * DAO for table "property_wildcard_table".
*/
public class PropertyWildCardDao extends AbstractDao<CardTypeBean, Long> {

    public static final String TABLENAME = "property_wildcard_table";

    /**
     * Properties of entity CardTypeBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property key = new Property(0, Integer.class, "key", true, "key");
        public final static Property moneyValue = new Property(1, Integer.class, "money_value", false, "money_value");
        public final static Property cardName = new Property(2, String.class, "card_name", false, "card_name");
        /**
         * The constant is defaultPropertyKey, but both its property name and its column are
         * selected_key, so queries built from it filter on that column.
         */
        public final static Property defaultPropertyKey = new Property(3, Integer.class, "selected_key", false, "selected_key");
    }


    PropertyWildCardDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // money_value and selected_key default to 1 only when an insert leaves them out;
        // bindValues always supplies both.
        db.execSQL("CREATE TABLE " + constraint + "'" +TABLENAME + "' (" + //
                "'key' INTEGER PRIMARY KEY ," + // 0: key
                "'money_value' INTEGER NOT NULL DEFAULT 1," + // 1: moneyValue
                "'card_name' TEXT NOT NULL," + // 2: cardName
                "'selected_key' INTEGER NOT NULL DEFAULT 1" + // 3: defaultKey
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
 
        // key is SQLite's rowid alias; binding it here keeps the bean's own value instead of
        // letting SQLite assign one.
        stmt.bindLong(1, entity.getKey());
        stmt.bindLong(2, entity.getMoneyValue());
        // Android's bindString throws on a null card name, which matches the NOT NULL column.
        stmt.bindString(3, entity.getCardName());
        stmt.bindLong(4, entity.getDefaultKey());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? Long.valueOf(0L) : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public CardTypeBean readEntity(Cursor cursor, int offset) {
        // The fourth argument is a fixed 0 since this table stores no rent type key, and the fifth
        // takes selected_key from offset 3. NULL integers read as 0 and a NULL name as null.
        CardTypeBean entity = new CardTypeBean( //
            cursor.isNull(offset + 0) ? 0 : cursor.getInt(offset + 0), // key
            cursor.isNull(offset + 1) ? 0 : cursor.getInt(offset + 1), // moneyValue
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // cardName
            0,
            cursor.isNull(offset + 3) ? 0 : cursor.getInt(offset + 3) // defaultKey
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CardTypeBean entity, int offset) {
        // Sets the four mapped fields only, so a reused bean keeps whatever rent type key it had
        // before.
        entity.setKey(cursor.isNull(offset + 0) ? 0 : cursor.getInt(offset + 0));
        entity.setMoneyValue(cursor.isNull(offset + 1) ? 0 : cursor.getInt(offset + 1));
        entity.setCardName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDefaultKey(cursor.isNull(offset + 3) ? 0 : cursor.getInt(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(CardTypeBean entity, long rowId) {
        // The rowId goes to int via its decimal text; a value beyond int range throws
        // NumberFormatException.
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
