/*
 * Maps PlayerCardBean objects to rows of an SQLite table through greenDAO, keyed by an integer
 * card key. createTable and dropTable manage the schema. bindValues and both readEntity methods
 * convert a bean to and from a row in the column order fixed by Properties, so those must change
 * together. queryDeep works outside the greenDAO query builder: it runs a DISTINCT select over
 * three columns and fills partial beans by column name. updateModified writes a subset of columns
 * to the rows matched by a caller's where clause.
 */
package com.prilato.cardsdeal.util.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.prilato.cardsdeal.util.bean.PlayerCardBean;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Keys are Long even though the bean holds the card key as an int, so getKey and
 * updateKeyAfterInsert convert between the two.
 */
public class PlayerCardDao extends AbstractDao<PlayerCardBean, Long> {

    public static final String TABLENAME = "player_card_table";

    /**
     * Properties of entity PlayerCardBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal. bindValues binds ordinal plus one and
         * readEntity reads offset plus ordinal, so the numbering must match the CREATE TABLE
         * column order.
         */
        public final static Property cardKey = new Property(0, Integer.class, "card_key", true, "card_key");
        public final static Property playerPosition = new Property(1, Integer.class, "player_position", false, "player_position");
        public final static Property playerType = new Property(2, Integer.class, "player_type", false, "player_type");
        public final static Property cardType = new Property(3, Integer.class, "card_type", false, "card_type");
        public final static Property cardTypeKey = new Property(4, Integer.class, "card_type_key", false, "card_type_key");
        public final static Property cardSelectedKey = new Property(5, Integer.class, "card_selected_key", false, "card_selected_key");
        public final static Property number = new Property(6, Integer.class, "number", false, "number");
        public final static Property propertyPosition = new Property(7, Integer.class, "property_position", false, "property_position");
    }

    PlayerCardDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, a second call leaves an existing table and its rows untouched
        // instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        StringBuilder stringBuilder = new StringBuilder();
        // card_key is INTEGER PRIMARY KEY, which in SQLite makes it the row id, so the rowId an
        // insert returns equals the stored card key. Every other column is NOT NULL DEFAULT 0.
        stringBuilder.append("CREATE TABLE ").append(constraint).append("'")
                .append(TABLENAME).append("' ('")
                .append(Properties.cardKey.columnName).append("' INTEGER PRIMARY KEY, '")
                .append(Properties.playerPosition.columnName).append("' INTEGER NOT NULL DEFAULT 0, '")
                .append(Properties.playerType.columnName).append("' INTEGER NOT NULL DEFAULT 0, '")
                .append(Properties.cardType.columnName).append("' INTEGER NOT NULL DEFAULT 0, '")
                .append(Properties.cardTypeKey.columnName).append("' INTEGER NOT NULL DEFAULT 0, '")
                .append(Properties.cardSelectedKey.columnName).append("' INTEGER NOT NULL DEFAULT 0, '")
                .append(Properties.number.columnName).append("' INTEGER NOT NULL DEFAULT 0, '")
                .append(Properties.propertyPosition.columnName).append("' INTEGER NOT NULL DEFAULT 0);");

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
    protected void bindValues(SQLiteStatement stmt, PlayerCardBean entity) {
        // Clearing first keeps values from a previous entity off this reused statement. Indexes 1
        // to 8 are the Properties ordinals plus one.
        stmt.clearBindings();

        stmt.bindLong(1, entity.getCardKey());
        stmt.bindLong(2, entity.getPlayerPosition());
        stmt.bindLong(3, entity.getPlayerType());
        stmt.bindLong(4, entity.getCardType());
        stmt.bindLong(5, entity.getCardTypeKey());
        stmt.bindLong(6, entity.getCardSelectedKey());
        stmt.bindLong(7, entity.getNumber());
        stmt.bindLong(8, entity.getPropertyPosition());
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL key column reads as 0. The int 0 widens to long in the conditional and is then
        // boxed to Long.
        return cursor.isNull(offset) ? 0 : cursor.getLong(offset); // card_key
    }

    /**
     * @inheritdoc
     */
    @Override
    public PlayerCardBean readEntity(Cursor cursor, int offset) {
        // Reads by position from offset, so the cursor must list the columns in Properties order.
        // Any NULL becomes 0.
        PlayerCardBean entity = new PlayerCardBean( //
                cursor.isNull(offset) ? 0 : cursor.getInt(offset), // card_key
                cursor.isNull(offset + 1) ? 0 : cursor.getInt(offset + 1), // player_position
                cursor.isNull(offset + 2) ? 0 : cursor.getInt(offset + 2), // player_type
                cursor.isNull(offset + 3) ? 0 : cursor.getInt(offset + 3), // card_type
                cursor.isNull(offset + 4) ? 0 : cursor.getInt(offset + 4), // card_type_key
                cursor.isNull(offset + 5) ? 0 : cursor.getInt(offset + 5), // card_selected_key
                cursor.isNull(offset + 6) ? 0 : cursor.getInt(offset + 6), // number
                cursor.isNull(offset + 7) ? 0 : cursor.getInt(offset + 7) // Property Position
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, PlayerCardBean entity, int offset) {
        entity.setCardKey(cursor.isNull(offset) ? 0 : cursor.getInt(offset)); // card_key
        entity.setPlayerPosition(cursor.isNull(offset + 1) ? 0 : cursor.getInt(offset + 1)); // player_position
        entity.setPlayerType(cursor.isNull(offset + 2) ? 0 : cursor.getInt(offset + 2)); // player_type
        entity.setCardType(cursor.isNull(offset + 3) ? 0 : cursor.getInt(offset + 3)); // card_type
        entity.setCardTypeKey(cursor.isNull(offset + 4) ? 0 : cursor.getInt(offset + 4)); // card_type_key
        entity.setCardSelectedKey(cursor.isNull(offset + 5) ? 0 : cursor.getInt(offset + 5)); // card_selected_key
        entity.setNumber(cursor.isNull(offset + 6) ? 0 : cursor.getInt(offset + 6)); // number
        entity.setPropertyPosition(cursor.isNull(offset + 7) ? 0 : cursor.getInt(offset + 7)); // Property position
    }

    /**
     * @inheritdoc
     */
    @Override
    protected Long updateKeyAfterInsert(PlayerCardBean entity, long rowId) {
        // The row id is narrowed to int through its decimal string, so a row id outside the int
        // range makes parseInt throw NumberFormatException. The id itself is returned unchanged as
        // the key.
        entity.setCardKey(Integer.parseInt(String.valueOf(rowId)));
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(PlayerCardBean entity) {
        // A null entity yields key 0 rather than null. Otherwise the int key is widened through
        // its string form, so 42 becomes 42L.
        return entity != null ? Long.valueOf(Long.parseLong(String.valueOf(entity.getCardKey()))) : 0l;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Selects the distinct combinations of player position, property position
     * and selected card key from the table.
     */
    private String getSelectDeepDistinct() {
        // The text ends right after the table name with no trailing space, so whatever is appended
        // must begin with one.
        StringBuilder builder = new StringBuilder();

        builder.append("SELECT ");
        builder.append("DISTINCT ").append(Properties.playerPosition.columnName).append(", ");
        builder.append(Properties.propertyPosition.columnName).append(", ");
        builder.append(Properties.cardSelectedKey.columnName);
        builder.append(" FROM ").append(TABLENAME);

        String select = builder.toString();

        builder.delete(0, builder.length());

        return select;
    }

    public List<PlayerCardBean> queryDeep(String where, String... selectionArg) {
        // The where text is appended verbatim, for example " WHERE player_type = ?" with
        // selectionArg "1". Each ? is bound from selectionArg in order. Each bean returned holds
        // one distinct triple of player position, property position and selected card key.
        Cursor cursor = db.rawQuery(getSelectDeepDistinct() + where, selectionArg);

        return loadDeepAllAndCloseCursor(cursor);
    }

    private List<PlayerCardBean> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }

    private List<PlayerCardBean> loadAllDeepFromCursor(Cursor cursor) {
        // The list is created only when the cursor has rows, so a query that matches nothing
        // returns null rather than an empty list.
        int count = cursor.getCount();
        List<PlayerCardBean> list = null;

        if (cursor.getCount() > 0)
            list = new ArrayList<PlayerCardBean>(count);

        if (cursor.moveToFirst()) {
            // If this DAO has an identity scope, it stays locked with room reserved for count
            // entries while rows are read. The finally block unlocks it even if a read throws.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }

    private PlayerCardBean loadCurrentDeep(Cursor cursor) {
        // Columns are looked up by name because the distinct select returns only three columns, so
        // the Properties ordinals do not give their positions. The bean's other fields are not
        // read from the row.
        PlayerCardBean entity = new PlayerCardBean();

        entity.setPlayerPosition(cursor.getInt(cursor.getColumnIndex(Properties.playerPosition.columnName)));
        entity.setPropertyPosition(cursor.getInt(cursor.getColumnIndex(Properties.propertyPosition.columnName)));
        entity.setCardSelectedKey(cursor.getInt(cursor.getColumnIndex(Properties.cardSelectedKey.columnName)));

        return entity;
    }

    public long updateModified(PlayerCardBean entity, String whereClause, String[] whereArg) {
        // The values leave out card_key, card_type and card_type_key, so matched rows keep those
        // stored values. The where clause, not the entity's key, picks the rows.
        final ContentValues cv = updatePlayerCard(entity);
        long result = 0;

        // If this thread already holds the database lock, for example inside a caller's
        // transaction, the update runs directly. Otherwise it gets its own transaction. Both paths
        // synchronize on this DAO, and the result is the count of changed rows.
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
                // Because this is in finally, the entity is attached under its card key even when
                // the update throws. This happens only on the own-transaction path.
                attachEntity(getKey(entity), entity, true);
            }
        }

        return result;
    }

    private ContentValues updatePlayerCard(PlayerCardBean entity) {
        final ContentValues cv = new ContentValues();

        cv.put(Properties.cardSelectedKey.columnName, entity.getCardSelectedKey());
        cv.put(Properties.playerPosition.columnName, entity.getPlayerPosition());
        cv.put(Properties.playerType.columnName, entity.getPlayerType());
        cv.put(Properties.number.columnName, entity.getNumber());
        cv.put(Properties.propertyPosition.columnName, entity.getPropertyPosition());

        return cv;
    }

}
