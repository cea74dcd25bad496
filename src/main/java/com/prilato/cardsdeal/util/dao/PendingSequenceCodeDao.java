/*
 * Maps PendingSequenceCodeBean objects to pending_sequence_code_table, whose primary key is the
 * pair of sequence code and player address. The DAO's key type is a single String, so readKey and
 * getKey both form it by joining the two values with no separator. That joined text is what the
 * identity scope caches beans under. deleteModified adds a bulk delete by SQL where clause that
 * also evicts the given keys from that cache.
 */
package com.prilato.cardsdeal.util.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.prilato.cardsdeal.util.bean.PendingSequenceCodeBean;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "pending_sequence_code_table".
*/
public class PendingSequenceCodeDao extends AbstractDao<PendingSequenceCodeBean, String> {

    public static final String TABLENAME = "pending_sequence_code_table";

    /**
     * Properties of entity PendingSequenceCodeBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Both properties are flagged as key parts, matching the composite PRIMARY KEY in
         * createTable.
         */
        public final static Property sequenceCode = new Property(0, String.class, "sequence_code", true, "sequence_code");
        public final static Property playerAddress = new Property(1, String.class, "player_address", true, "player_address");
    };


    PendingSequenceCodeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With the composite key, the same sequence code may appear once for each player address.
        db.execSQL("CREATE TABLE " + constraint + "'pending_sequence_code_table' (" + //
                "'sequence_code' TEXT NOT NULL," + // 0: sequenceCode
                "'player_address' TEXT NOT NULL," + // 1: playerAddress
                "PRIMARY KEY (sequence_code, player_address));");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, PendingSequenceCodeBean entity) {
        // Neither value is null-checked, and bindString rejects null with
        // IllegalArgumentException, so both fields must be set before an insert.
        stmt.clearBindings();
        stmt.bindString(1, entity.getSeqCode());
        stmt.bindString(2, entity.getPlayerAddress());
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // Joins code then address, e.g. "S9" and "P1" give "S9P1"; a NULL column is appended as
        // the text "null".
        StringBuilder sb = new StringBuilder();
        sb.append(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        sb.append(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        String key = sb.toString();
        sb.delete(0, sb.length());
        return key;
    }    

    /** @inheritdoc */
    @Override
    public PendingSequenceCodeBean readEntity(Cursor cursor, int offset) {
 
    	  PendingSequenceCodeBean entity = new PendingSequenceCodeBean( //
        		  cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), //  seqCode
        		  cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // playerAddress
        	);
        return entity;        
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PendingSequenceCodeBean entity, int offset) {
        entity.setSeqCode(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setPlayerAddress(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(PendingSequenceCodeBean entity, long rowId) {
        // The key is the two bound columns, not the SQLite row id, so nothing is copied back after
        // insert and null is returned.
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(PendingSequenceCodeBean entity) {
        // Has to yield the same text as readKey for the same row, since cached beans are looked up
        // by it; a null bean gives null and a null field is appended as "null".
        if(entity != null) {
        	StringBuilder sb = new StringBuilder();
        	sb.append(entity.getSeqCode());
        	sb.append(entity.getPlayerAddress());
        	String key = sb.toString();
        	sb.delete(0, sb.length());
        	return key;
        } else {
            return null;
        }
     }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
  /**
   * Deletes every row matching where and selectionArg through SQLiteDatabase.delete, where a null
   * where clause removes all rows. It then evicts keys from the identity scope. Those keys must be
   * in getKey's joined form and should name the deleted rows, because the cache is not derived
   * from the where clause.
   */
  public void deleteModified(Iterable<String> keys, String where, String[] selectionArg){
  	    // If this thread already holds the database lock, as inside its own open transaction, the
  	    // delete joins that work; otherwise it runs in a transaction opened and committed here.
  	    if(db.isDbLockedByCurrentThread())
  	    {
	    	// Locking on the DAO keeps concurrent deleteModified calls on this instance from
	    	// deleting at the same time.
	    	synchronized(this) {
	    		db.delete(TABLENAME, 
	    				where, 
	    				selectionArg);
	    	}
	    }else {
	        // Called by a different thread --> open a transaction
	        db.beginTransaction();
	        try 
	        {
		    	synchronized(this) {
		    		db.delete(TABLENAME, 
		    				where, 
		    				selectionArg);
		    	}
		        // Without this mark endTransaction rolls back, so an exception from delete leaves
		        // the table unchanged.
		        db.setTransactionSuccessful();
	        }
	        finally
	        {
	            db.endTransaction();
	        }
	    }
	    // identityScope is null when the session used IdentityScopeType.None; eviction happens
	    // only after the delete has finished.
	    if (identityScope != null) {
	     	identityScope.remove(keys);
	    }
  }
}
