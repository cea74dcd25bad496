/*
 * Maps CardBean to card_table for greenDAO with three integer columns: key, type and key_type, the
 * last held in the bean as typeCardKey. greenDAO binds beans into statements through bindValues,
 * rebuilds them from cursors through readEntity and readKey, and converts between the bean's
 * integer key and the long row id through getKey and updateKeyAfterInsert. Properties,
 * createTable, bindValues and readEntity all work by column position, so their order must stay the
 * same.
 */
package com.prilato.cardsdeal.util.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.prilato.cardsdeal.util.bean.CardBean;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class CardDao extends AbstractDao<CardBean, Long> {

    public static final String TABLENAME = "card_table";

    /**
     * Properties of entity CardBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals match readEntity offsets; keyType names column key_type, which the bean exposes
         * as typeCardKey.
         */
        public final static Property key = new Property(0, Integer.class, "key", true, "key");
        public final static Property type = new Property(1, Integer.class, "type", false, "type");
        public final static Property keyType = new Property(2, Integer.class, "key_type", false, "key_type");
    }


    CardDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // type and key_type become 1 when an insert omits them; key is SQLite's row id.
        db.execSQL("CREATE TABLE " + constraint + "'card_table' (" +
                "'key' INTEGER PRIMARY KEY ," + // 0: key
                "'type' INTEGER NOT NULL DEFAULT 1," + // 1: type
                "'key_type' INTEGER NOT NULL DEFAULT 1);"); // 2: keyType
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, CardBean entity) {
        // Removes earlier bindings so only this bean's values go into the statement.
        stmt.clearBindings();

        // Positions 1 to 3 follow createTable; getTypeCardKey fills key_type.
        stmt.bindLong(1, entity.getKey());
        stmt.bindLong(2, entity.getType());
        stmt.bindLong(3, entity.getTypeCardKey());
    }

    @Override
    protected Long updateKeyAfterInsert(CardBean entity, long rowId) {
        // Narrows the row id through a String; a value outside the int range throws
        // NumberFormatException.
        entity.setKey(Integer.parseInt(String.valueOf(rowId)));
        return rowId;
    }

    @Override
    public Long getKey(CardBean entity) {
        // A null entity yields 0L, not null.
        return (entity != null) ? Long.parseLong(String.valueOf(entity.getKey())) : 0L;
    }

    /**
     * @inheritdoc
     */
    @Override
    public CardBean readEntity(Cursor cursor, int offset) {
        // NULL in any column reads as 0.
        CardBean entity = new CardBean( //
                cursor.isNull(offset + 0) ? 0 : cursor.getInt(offset + 0), // key
                cursor.isNull(offset + 1) ? 0 : cursor.getInt(offset + 1), // type
                cursor.isNull(offset + 2) ? 0 : cursor.getInt(offset + 2) // keyType
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, CardBean entity, int offset) {
        // In-place variant for refreshing a bean already held, with the same NULL-to-0 rule.
        entity.setKey(cursor.isNull(offset + 0) ? 0 : cursor.getInt(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? 0 : cursor.getInt(offset + 1));
        entity.setTypeCardKey(cursor.isNull(offset + 2) ? 0 : cursor.getInt(offset + 2));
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
