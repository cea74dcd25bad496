/*
 * Maps CardFileNameBean to card_filename_table for greenDAO: an integer key and three required
 * text columns, file_name, m_file_name and t_file_name. greenDAO writes beans through bindValues,
 * reads them back through the readEntity overloads and readKey, and moves the key between the
 * bean's int and the long row id through getKey and updateKeyAfterInsert. Properties, createTable,
 * bindValues and readEntity all address columns by position, so a column added or moved must
 * change in all four.
 */
package com.prilato.cardsdeal.util.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.prilato.cardsdeal.util.bean.CardFileNameBean;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class CardFileNameDao extends AbstractDao<CardFileNameBean, Long> {

    public static final String TABLENAME = "card_filename_table";

    /**
     * Properties of entity CardFileNameBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 3 are the cursor offsets in readEntity, and the column names here must
         * match createTable.
         */
        public final static Property key = new Property(0, Integer.class, "key", true, "key");
        public final static Property fileName = new Property(1, Integer.class, "file_name", false, "file_name");
        public final static Property mFileName = new Property(2, String.class, "m_file_name", false, "m_file_name");
        public final static Property tFileName = new Property(3, String.class, "t_file_name", false, "t_file_name");
    }


    CardFileNameDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The three name columns are NOT NULL with no default, so every insert must supply them;
        // key is SQLite's row id.
        db.execSQL("CREATE TABLE " + constraint + "'card_filename_table' (" +
                "'key' INTEGER PRIMARY KEY ," + // 0: key
                "'file_name' TEXT NOT NULL," + // 1: fileName
                "'m_file_name' TEXT NOT NULL," + // 2: mFileName
                "'t_file_name' TEXT NOT NULL);"); // 3: tFileName
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, CardFileNameBean entity) {
        stmt.clearBindings();

        // The key is bound on every insert, so the stored key comes from the bean.
        stmt.bindLong(1, entity.getKey());

        // Android's bindString throws IllegalArgumentException on null, so all three names must be
        // set before saving.
        stmt.bindString(2, entity.getFileName());
        stmt.bindString(3, entity.getmFileName());
        stmt.bindString(4, entity.gettFileName());
    }

    @Override
    protected Long updateKeyAfterInsert(CardFileNameBean entity, long rowId) {
        // A row id beyond the int range makes parseInt throw NumberFormatException.
        entity.setKey(Integer.parseInt(String.valueOf(rowId)));
        return rowId;
    }

    @Override
    public Long getKey(CardFileNameBean entity) {
        // Returns 0L for a null entity.
        return (entity != null) ? Long.parseLong(String.valueOf(entity.getKey())) : 0L;
    }

    /**
     * @inheritdoc
     */
    @Override
    public CardFileNameBean readEntity(Cursor cursor, int offset) {
        // A NULL key reads as 0 and a NULL name as null.
        CardFileNameBean entity = new CardFileNameBean( //
                cursor.isNull(offset + 0) ? 0 : cursor.getInt(offset + 0), // key
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // fileName
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // mFileName
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // tFileName
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, CardFileNameBean entity, int offset) {
        // Overwrites each field of an existing bean from the row at offset.
        entity.setKey(cursor.isNull(offset + 0) ? 0 : cursor.getInt(offset + 0));
        entity.setFileName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setmFileName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.settFileName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL key gives 0L.
        return cursor.isNull(offset + 0) ? 0L : cursor.getLong(offset + 0);
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
