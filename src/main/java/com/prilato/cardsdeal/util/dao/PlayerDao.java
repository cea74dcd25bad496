/*
 * Maps Player objects to rows of an SQLite table through greenDAO, keyed by the player address
 * text rather than a row id. createTable and dropTable manage the schema. bindValues and both
 * readEntity methods convert a Player to and from a row in the column order set by Properties, so
 * those must change together. updateModified rewrites every column except the address in the rows
 * matched by a caller's where clause. It uses its own transaction unless the calling thread
 * already holds the database lock.
 */
package com.prilato.cardsdeal.util.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.prilato.cardsdeal.comm.bean.Player;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Keys are Strings because the primary key column is the player address text.
 */
public class PlayerDao extends AbstractDao<Player, String> {

    public static final String TABLENAME = "player_table";

    /**
     * Properties of entity Player.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals must follow the CREATE TABLE column order, because bindValues binds ordinal
         * plus one and readEntity reads offset plus ordinal.
         */
        public final static Property playerAddress = new Property(0, String.class, "player_address", true, "player_address");
        public final static Property playerName = new Property(1, String.class, "player_name", false, "player_name");
        public final static Property playerIndexPosition = new Property(2, Integer.class, "player_index_position", false, "player_index_position");
        public final static Property playerPointView = new Property(3, Integer.class, "player_point_view", false, "player_point_view");
        public final static Property playerPlayVia = new Property(4, Integer.class, "player_play_via", false, "player_play_via");
        public final static Property playerFlag = new Property(5, Integer.class, "player_flag", false, "player_flag");
        public final static Property playerActive = new Property(6, Integer.class, "player_active", false, "player_active");
    }

    PlayerDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        StringBuilder stringBuilder = new StringBuilder();
        // player_address is TEXT PRIMARY KEY, so it is not the SQLite row id. player_name is NOT
        // NULL with no default, so every insert must supply a name. The integer columns default to
        // 0.
        stringBuilder.append("CREATE TABLE ").append(constraint).append("'")
                .append(TABLENAME).append("' ('")
                .append(Properties.playerAddress.columnName).append("' TEXT PRIMARY KEY, '")
                .append(Properties.playerName.columnName).append("' TEXT NOT NULL, '")
                .append(Properties.playerIndexPosition.columnName).append("' INTEGER NOT NULL DEFAULT 0, '")
                .append(Properties.playerPointView.columnName).append("' INTEGER NOT NULL DEFAULT 0, '")
                .append(Properties.playerPlayVia.columnName).append("' INTEGER NOT NULL DEFAULT 0, '")
                .append(Properties.playerFlag.columnName).append("' INTEGER NOT NULL DEFAULT 0, '")
                .append(Properties.playerActive.columnName).append("' INTEGER NOT NULL DEFAULT 0);");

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
    protected void bindValues(SQLiteStatement stmt, Player entity) {
        // Clearing first stops values bound for a previous entity from lingering on the reused
        // statement.
        stmt.clearBindings();

        // bindString throws IllegalArgumentException on null, so both the address and the name
        // must be set before the entity is written.
        stmt.bindString(1, entity.get_address());

        stmt.bindString(2, entity.get_name());
        stmt.bindLong(3, entity.getIndexPosition());
        stmt.bindLong(4, entity.getPlayerPointView());
        stmt.bindLong(5, entity.getPlayVia());
        stmt.bindLong(6, entity.getPlayFlag());
        stmt.bindLong(7, entity.getPlayActive());
    }

    /**
     * @inheritdoc
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // A NULL address reads as a null key, not an empty string.
        return cursor.isNull(offset) ? null : cursor.getString(offset); // player_address
    }

    /**
     * @inheritdoc
     */
    @Override
    public Player readEntity(Cursor cursor, int offset) {
        // Reads by position from offset, so a query must list the columns in Properties order.
        // NULL text becomes null and NULL integers become 0.
        Player entity = new Player(
                cursor.isNull(offset) ? null : cursor.getString(offset), // player_address
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // player_name
                cursor.isNull(offset + 2) ? 0 : cursor.getInt(offset + 2), // player_index_position
                cursor.isNull(offset + 3) ? 0 : cursor.getInt(offset + 3), // player_point_view
                cursor.isNull(offset + 4) ? 0 : cursor.getInt(offset + 4), // player_play_via
                cursor.isNull(offset + 5) ? 0 : cursor.getInt(offset + 5), // player_flag
                cursor.isNull(offset + 6) ? 0 : cursor.getInt(offset + 6) // player_active
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, Player entity, int offset) {
        entity.set_address(cursor.isNull(offset) ? null : cursor.getString(offset)); // set player_address
        entity.set_name(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1)); // set player_name
        entity.setIndexPosition(cursor.isNull(offset + 2) ? 0 : cursor.getInt(offset + 2)); // set player_index_position
        entity.setPlayerPointView(cursor.isNull(offset + 3) ? 0 : cursor.getInt(offset + 3)); // set player_point_view
        entity.setPlayVia(cursor.isNull(offset + 4) ? 0 : cursor.getInt(offset + 4)); // set player_play_via
        entity.setPlayFlag(cursor.isNull(offset + 5) ? 0 : cursor.getInt(offset + 5)); // set player_flag
        entity.setPlayActive(cursor.isNull(offset + 6) ? 0 : cursor.getInt(offset + 6)); // set player_active
    }

    /**
     * @inheritdoc
     */
    @Override
    protected String updateKeyAfterInsert(Player entity, long rowId) {
        // The key is the player address, not the row id, so nothing is updated.
        return null;
    }

    /**
     * @inheritdoc
     */
    @Override
    public String getKey(Player entity) {
        // A null entity gives a null key. Otherwise the key is the address, which updateModified
        // also passes to attachEntity.
        return entity != null ? entity.get_address() : null;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }


    /**
     * The address is left out, so an update never changes the key. Which rows change depends only
     * on the where clause, for example "player_address = ?" with the address as its argument. A
     * null name is put as NULL, which the NOT NULL column rejects.
     */
    private ContentValues updatePlayer(Player entity) {
        final ContentValues cv = new ContentValues();

        cv.put(Properties.playerName.columnName, entity.get_name());
        cv.put(Properties.playerIndexPosition.columnName, entity.getIndexPosition());
        cv.put(Properties.playerPointView.columnName, entity.getPlayerPointView());
        cv.put(Properties.playerPlayVia.columnName, entity.getPlayVia());
        cv.put(Properties.playerFlag.columnName, entity.getPlayFlag());
        cv.put(Properties.playerActive.columnName, entity.getPlayActive());

        return cv;
    }

    public long updateModified(Player entity, String whereClause, String[] whereArg) {
        final ContentValues cv = updatePlayer(entity);
        long result = 0;

        // When this thread already holds the database lock, such as inside a caller's transaction,
        // the update runs directly. Otherwise it is wrapped in its own transaction. Both paths
        // synchronize on this DAO instance, and the result is the count of changed rows.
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
                // Because this is in finally, the entity is attached under its address even when
                // the update throws. This happens only on the own-transaction path.
                attachEntity(getKey(entity), entity, true);
            }
        }

        return result;
    }

}
