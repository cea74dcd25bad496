/*
 * Maps PendingSequenceBean objects to pending_sequence_table, keyed by the pair of integer
 * sequence id and player address. The DAO's key is a String formed by writing the id as decimal
 * digits followed directly by the address. readKey builds it from a cursor row and getKey builds
 * it from a bean, and the identity scope caches beans under that text. deleteModified removes rows
 * by a caller-supplied where clause and then evicts the given keys from that cache.
 */
package com.prilato.cardsdeal.util.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.prilato.cardsdeal.util.bean.PendingSequenceBean;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "pending_sequence_table".
*/
public class PendingSequenceDao extends AbstractDao<PendingSequenceBean, String> {

    public static final String TABLENAME = "pending_sequence_table";

    /**
     * Properties of entity PendingSequenceBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Both properties are flagged as key parts, matching the composite PRIMARY KEY in
         * createTable.
         */
        public final static Property sequenceId = new Property(0, Integer.class, "sequence_id", true, "sequence_id");
        public final static Property playerAddress = new Property(1, String.class, "player_address", true, "player_address");
    };


    PendingSequenceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The same sequence id may appear once for each player address.
        db.execSQL("CREATE TABLE " + constraint + "'pending_sequence_table' (" + //
                "'sequence_id' INTEGER NOT NULL," + // 0: sequenceId
                "'player_address' TEXT NOT NULL," + // 1: playerAddress
                "PRIMARY KEY (sequence_id, player_address));");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, PendingSequenceBean entity) {
        stmt.clearBindings();
        // The int id is bound as a long; the address has no null check, and bindString throws
        // IllegalArgumentException on null.
        stmt.bindLong(1, entity.getSeqId());
        stmt.bindString(2, entity.getPlayerAddress());
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        StringBuilder sb = new StringBuilder();
        // A NULL id reads as 0 and is written as digits before the address, e.g. id 7 and "P1"
        // give "7P1".
        sb.append(cursor.isNull(offset + 0) ? 0 : cursor.getInt(offset + 0));
        sb.append(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        String key = sb.toString();
        sb.delete(0, sb.length());
        return key;
    }    

    /** @inheritdoc */
    @Override
    public PendingSequenceBean readEntity(Cursor cursor, int offset) {
 
    	  // A NULL id column becomes 0 in the bean, so 0 cannot be told apart from a missing id.
    	  PendingSequenceBean entity = new PendingSequenceBean( //
        		  cursor.isNull(offset + 0) ? 0 : cursor.getInt(offset + 0), //  seqId
        		  cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // playerAddress
        	);
        return entity;        
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PendingSequenceBean entity, int offset) {
        entity.setSeqId(cursor.isNull(offset + 0) ? 0 : cursor.getInt(offset + 0));
        entity.setPlayerAddress(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(PendingSequenceBean entity, long rowId) {
        // The key is built from the two columns, not the row id, so null is returned and the bean
        // is left as it was.
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(PendingSequenceBean entity) {
        // Must match readKey's text for the same row so cached beans are found; e.g. id 12 with
        // "AB" gives "12AB", and a null address is appended as "null".
        if(entity != null) {
        	StringBuilder sb = new StringBuilder();
        	sb.append(entity.getSeqId());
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
   * Runs SQLiteDatabase.delete with the caller's where clause and arguments, then evicts keys from
   * the identity scope; those keys must follow getKey's format and should name the deleted rows,
   * since the cache knows nothing of the where clause.
   */
  public void deleteModified(Iterable<String> keys, String where, String[] selectionArg){
  	    // When this thread already holds the database lock, as within its own transaction, the
  	    // delete runs there directly; otherwise a transaction is opened around it here.
  	    if(db.isDbLockedByCurrentThread())
  	    {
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
		    	// The lock on this DAO serializes deletes issued through deleteModified on this
		    	// instance.
		    	synchronized(this) {
		    		db.delete(TABLENAME, 
		    				where, 
		    				selectionArg);
		    	}
		        // endTransaction commits only after this mark; if delete throws, the mark is
		        // skipped and the transaction rolls back.
		        db.setTransactionSuccessful();
	        }
	        finally
	        {
	            db.endTransaction();
	        }
	    }
	    // No cache exists when the session used IdentityScopeType.None; eviction runs only once
	    // the delete is complete.
	    if (identityScope != null) {
	     	identityScope.remove(keys);
	    }
  }
}
