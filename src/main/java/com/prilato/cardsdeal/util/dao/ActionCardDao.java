/*
 * Maps CardTypeBean to the SQLite table action_card_table for greenDAO, which calls these
 * overrides. bindValues writes a bean into an insert or update statement, the readEntity overloads
 * and readKey rebuild beans and keys from a cursor row, and getKey and updateKeyAfterInsert
 * convert between the bean's integer key and the long row id. Properties, createTable, bindValues
 * and readEntity each address columns by position, so their order must agree. The constructor is
 * package-private, so instances come from DaoSession.
 */
package com.prilato.cardsdeal.util.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.prilato.cardsdeal.util.bean.CardTypeBean;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class ActionCardDao extends AbstractDao<CardTypeBean, Long> {

    public static final String TABLENAME = "action_card_table";

    /**
     * Properties of entity CardTypeBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 2 are the cursor offsets readEntity uses; key is the primary key.
         */
        public final static Property key = new Property(0, Integer.class, "key", true, "key");
        public final static Property moneyValue = new Property(1, Integer.class, "money_value", false, "money_value");
        public final static Property cardName = new Property(2, String.class, "card_name", false, "card_name");
    }


    ActionCardDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // key as INTEGER PRIMARY KEY is SQLite's row id, which is why updateKeyAfterInsert can
        // copy rowId into the bean; money_value becomes 1 when an insert leaves it out.
        db.execSQL("CREATE TABLE " + constraint + "'action_card_table' (" +
                "'key' INTEGER PRIMARY KEY ," + // 0: key
                "'money_value' INTEGER NOT NULL DEFAULT 1," + // 1: moneyValue
                "'card_name' TEXT NOT NULL);"); // 2: cardName
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, CardTypeBean entity) {
        // Drops values bound earlier to this statement so none carries into this row.
        stmt.clearBindings();

        // Indexes 1 to 3 follow createTable's column order; the key is bound on every insert, so
        // the row stores the bean's own key.
        stmt.bindLong(1, entity.getKey());
        stmt.bindLong(2, entity.getMoneyValue());
        // Android's bindString rejects null, so a bean with no card name fails here; the column is
        // NOT NULL as well.
        stmt.bindString(3, entity.getCardName());
    }

    @Override
    protected Long updateKeyAfterInsert(CardTypeBean entity, long rowId) {
        // Goes through a String to narrow the long row id to int; a row id beyond the int range
        // makes parseInt throw NumberFormatException.
        entity.setKey(Integer.parseInt(String.valueOf(rowId)));
        return rowId;
    }

    @Override
    public Long getKey(CardTypeBean entity) {
        // A null entity maps to key 0 rather than null.
        return (entity != null) ? Long.parseLong(String.valueOf(entity.getKey())) : 0L;
    }

    /**
     * @inheritdoc
     */
    @Override
    public CardTypeBean readEntity(Cursor cursor, int offset) {
        // NULL columns become 0 or null; the last two constructor arguments have no column in this
        // table and are always 0.
        CardTypeBean entity = new CardTypeBean( //
                cursor.isNull(offset + 0) ? 0 : cursor.getInt(offset + 0), // key
                cursor.isNull(offset + 1) ? 0 : cursor.getInt(offset + 1), // moneyValue
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // cardName
                0,
                0
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, CardTypeBean entity, int offset) {
        // Fills an existing bean in place with the same NULL handling as the method above.
        entity.setKey(cursor.isNull(offset + 0) ? 0 : cursor.getInt(offset + 0));
        entity.setMoneyValue(cursor.isNull(offset + 1) ? 0 : cursor.getInt(offset + 1));
        entity.setCardName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? 0L : cursor.getLong(offset + 0);
    }

    @Override
    protected boolean isEntityUpdateable() {
        // true lets greenDAO update and refresh rows of this table.
        return true;
    }
}
