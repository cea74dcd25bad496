/*
 * Maps SequenceBean objects, each an integer id and a message, to sequence_table for greenDAO's
 * AbstractDao. The id column is an INTEGER PRIMARY KEY and so SQLite's rowid. That lets
 * updateKeyAfterInsert copy the insert's rowId into the bean, while getKey and readKey expose the
 * id as a Long.
 */
package com.prilato.cardsdeal.util.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.prilato.cardsdeal.util.bean.SequenceBean;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "sequence_table".
*/
public class SequenceDao extends AbstractDao<SequenceBean, Long> {

    public static final String TABLENAME = "sequence_table";

    /**
     * Properties of entity SequenceBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property sequenceId = new Property(0, Integer.class, "sequence_id", true, "sequence_id");
        public final static Property message = new Property(1, String.class, "message", false, "message");
    }


    SequenceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // message defaults to '' only when an insert leaves it out; bindValues always binds it.
        db.execSQL("CREATE TABLE " + constraint + "'" +TABLENAME + "' (" + //
                "'sequence_id' INTEGER PRIMARY KEY ," + // 0: seqId
                "'message' TEXT NOT NULL DEFAULT ''" + //1: msg
                ");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, SequenceBean entity) {
        stmt.clearBindings();
 
        // Binds the bean's id on every insert, so the row keeps that id rather than one SQLite
        // assigns.
        stmt.bindLong(1, entity.getSeqId());
        // bindString throws on a null message, which matches the NOT NULL column.
        stmt.bindString(2, entity.getMessage());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL id reads as 0.
        return cursor.isNull(offset + 0) ? Long.valueOf(0L) : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public SequenceBean readEntity(Cursor cursor, int offset) {
        // A NULL id reads as 0 and a NULL message as null.
        SequenceBean entity = new SequenceBean( //
            cursor.isNull(offset + 0) ? 0 : cursor.getInt(offset + 0), // seqId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // msg
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SequenceBean entity, int offset) {
        entity.setSeqId(cursor.isNull(offset + 0) ? 0 : cursor.getInt(offset + 0));
        entity.setMessage(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(SequenceBean entity, long rowId) {
        // The rowId goes to int through its text; a rowId beyond Integer.MAX_VALUE throws
        // NumberFormatException.
        entity.setSeqId(Integer.parseInt(String.valueOf(rowId)));
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(SequenceBean entity) {
        // Widens the int id to Long through its text; a null entity gives 0.
        return entity != null ? Long.parseLong(String.valueOf(entity.getSeqId())) : Long.valueOf(0L);
    }
    
    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
