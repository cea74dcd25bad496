/*
 * Maps PlayerInfoBean objects, which hold win and play counts and a last-played time, to rows of
 * an SQLite table through greenDAO, keyed by a text id. The last-played Date is stored as epoch
 * milliseconds and rebuilt into a Date on read. bindValues and both readEntity methods share the
 * column order set by Properties. updateModified rewrites the counts and the time in rows chosen
 * by a caller's where clause, in its own transaction unless the thread already holds the database
 * lock.
 */
package com.prilato.cardsdeal.util.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.prilato.cardsdeal.util.bean.PlayerInfoBean;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/**
 * DAO for table "player_info_table".
 */
public class PlayerInfoDao extends AbstractDao<PlayerInfoBean, String> {

    public static final String TABLENAME = "player_info_table";

    /**
     * Properties of entity PlayerInfoBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property playerInfoId = new Property(0, String.class, "player_info_id", true, "player_info_id");
        public final static Property playerInfoNoOfWin = new Property(1, Integer.class, "player_info_no_of_win", false, "player_info_no_of_win");
        public final static Property playerInfoNoOfPlay = new Property(2, Integer.class, "player_info_no_of_play", false, "player_info_no_of_play");
        /**
         * Declared Long because the Date is stored as milliseconds since the epoch.
         */
        public final static Property playerInfoLastPlayed = new Property(3, Long.class, "player_info_last_played", false, "player_info_last_played");
    }

    PlayerInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        StringBuilder stringBuilder = new StringBuilder();
        // player_info_id is TEXT PRIMARY KEY, so it is separate from the SQLite row id. The three
        // other columns are NOT NULL DEFAULT 0.
        stringBuilder.append("CREATE TABLE ").append(constraint).append("'")
                .append(TABLENAME).append("' ('")
                .append(Properties.playerInfoId.columnName).append("' TEXT PRIMARY KEY, '")
                .append(Properties.playerInfoNoOfWin.columnName).append("' INTEGER NOT NULL DEFAULT 0,'")
                .append(Properties.playerInfoNoOfPlay.columnName).append("' INTEGER NOT NULL DEFAULT 0, '")
                .append(Properties.playerInfoLastPlayed.columnName).append("' INTEGER NOT NULL DEFAULT 0);");

        db.execSQL(stringBuilder.toString());
        stringBuilder.delete(0, stringBuilder.length());
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("DROP TABLE ")
                .append(ifExists ? "IF EXISTS " : "")
                .append("'").append(TABLENAME).append("'");
        db.execSQL(stringBuilder.toString());
        stringBuilder.delete(0, stringBuilder.length());
    }

    /**
     * @inheritdoc
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, PlayerInfoBean entity) {
        stmt.clearBindings();

        // bindString throws on a null id, and getLastPlayed().getTime() throws
        // NullPointerException on a null date, so both must be set before an insert.
        stmt.bindString(1, entity.getPlayerId());
        stmt.bindLong(2, entity.getNumberOfWin());
        stmt.bindLong(3, entity.getNumberOfPlay());
        stmt.bindLong(4, entity.getLastPlayed().getTime());
    }

    /**
     * @inheritdoc
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getString(offset); // player_info_id
    }

    /**
     * @inheritdoc
     */
    @Override
    public PlayerInfoBean readEntity(Cursor cursor, int offset) {
        // Reads by position from offset in Properties order. A stored 1000 in the last column
        // becomes a Date one second after the epoch, and NULL gives a null Date.
        PlayerInfoBean entity = new PlayerInfoBean( //
                cursor.isNull(offset) ? null : cursor.getString(offset), // playerInfoId
                cursor.isNull(offset + 1) ? 0 : cursor.getInt(offset + 1), // playerInfoNoOfWin
                cursor.isNull(offset + 2) ? 0 : cursor.getInt(offset + 2), // playerInfoNoOfPlay
                cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)) // playerInfoLastPlayed
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, PlayerInfoBean entity, int offset) {
        entity.setPlayerId(cursor.isNull(offset) ? null : cursor.getString(offset)); // playerInfoId
        entity.setNumberOfWin(cursor.isNull(offset + 1) ? 0 : cursor.getInt(offset + 1)); // playerInfoNoOfWin
        entity.setNumberOfPlay(cursor.isNull(offset + 2) ? 0 : cursor.getInt(offset + 2)); // playerInfoNoOfPlay
        entity.setLastPlayed(cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3))); // playerInfoLastPlayed
    }


    /**
     * @inheritdoc
     */
    @Override
    protected String updateKeyAfterInsert(PlayerInfoBean entity, long rowId) {
        // The id comes from the entity itself, so the insert row id is not written back and no key
        // is returned.
        return null;
    }

    /**
     * @inheritdoc
     */
    @Override
    public String getKey(PlayerInfoBean entity) {
        // A null entity yields a null key. Otherwise the key is the id, which updateModified
        // passes to attachEntity.
        return entity != null ? entity.getPlayerId() : null;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    private ContentValues updatePlayer(PlayerInfoBean entity) {
        final ContentValues cv = new ContentValues();

        cv.put(Properties.playerInfoNoOfWin.columnName, entity.getNumberOfWin());
        cv.put(Properties.playerInfoNoOfPlay.columnName, entity.getNumberOfPlay());
        // getTime() throws NullPointerException when no last-played date is set, before any update
        // runs. The id column is left out, so it never changes.
        cv.put(Properties.playerInfoLastPlayed.columnName, entity.getLastPlayed().getTime());

        return cv;
    }

    public long updateModified(PlayerInfoBean entity, String whereClause, String[] whereArg) {
        final ContentValues cv = updatePlayer(entity);
        long result = 0;

        // If this thread already holds the database lock, the update runs directly. Otherwise it
        // gets its own transaction. Both paths synchronize on this DAO and return the count of
        // changed rows.
        if (db.isDbLockedByCurrentThread()) {
            synchronized (this) {
                result = db.update(TABLENAME, cv, whereClause, whereArg);
            }
        } else {
            db.beginTransaction();
            try {
                synchronized (this) {
                    result = db.update(TABLENAME, cv, whereClause, whereArg);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                // Because this is in finally, the entity is attached under its id even when the
                // update throws. This happens only on the own-transaction path.
                attachEntity(getKey(entity), entity, true);
            }
        }

        return result;
    }

}
