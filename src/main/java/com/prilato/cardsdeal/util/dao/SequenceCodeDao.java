/*
 * Maps SequenceCodeBean objects, each a text code and a message, to sequence_code_table for
 * greenDAO's AbstractDao. The code column is the primary key and also the String key greenDAO
 * uses. getKey takes it straight from the bean and readKey takes it from the first column, so an
 * insert never derives a key from the rowid.
 */
package com.prilato.cardsdeal.util.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.prilato.cardsdeal.util.bean.SequenceCodeBean;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "sequence_code_table".
*/
public class SequenceCodeDao extends AbstractDao<SequenceCodeBean, String> {

    public static final String TABLENAME = "sequence_code_table";

    /**
     * Properties of entity SequenceCodeBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property sequenceCode = new Property(0, String.class, "sequence_code", true, "sequence_code");
        public final static Property message = new Property(1, String.class, "message", false, "message");
    }


    SequenceCodeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // sequence_code is a TEXT primary key, so a duplicate code fails on insert and the table's
        // rowid stays separate from it. message defaults to '' only when an insert leaves it out,
        // and bindValues always binds it.
        db.execSQL("CREATE TABLE " + constraint + "'" +TABLENAME + "' (" + //
                "'sequence_code' TEXT NOT NULL PRIMARY KEY ," + // 0: seqCode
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
    protected void bindValues(SQLiteStatement stmt, SequenceCodeBean entity) {
        stmt.clearBindings();
 
        // Android's bindString throws on null, so both the code and the message must be set before
        // a write.
        stmt.bindString(1, entity.getSeqCode());
        stmt.bindString(2, entity.getMessage());
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // A NULL code reads as null, though the NOT NULL column keeps stored rows from holding
        // one.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public SequenceCodeBean readEntity(Cursor cursor, int offset) {
        // Both columns go to the constructor in column order, with NULL text read as null.
        SequenceCodeBean entity = new SequenceCodeBean( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // seqCode
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // msg
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SequenceCodeBean entity, int offset) {
        entity.setSeqCode(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setMessage(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(SequenceCodeBean entity, long rowId) {
        // The rowId is not this table's key, so nothing is set on the bean and null is returned.
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(SequenceCodeBean entity) {
        // A null entity has no key and yields null.
        if(entity != null) {
            return entity.getSeqCode();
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
