/*
 * Sets up the greenDAO database layer for seventeen tables. createAllTables and dropAllTables call
 * each DAO's static createTable or dropTable, and the constructor registers the same DAO classes
 * so newSession can build a DaoSession from their configurations. OpenHelper hands SCHEMA_VERSION
 * to SQLiteOpenHelper, which calls onCreate for a new database file and onUpgrade when the stored
 * version is lower. DevOpenHelper answers an upgrade by dropping every table and creating it
 * again, so all stored rows are lost on each version rise.
 */
package com.prilato.cardsdeal.util.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * Stored in the database by SQLiteOpenHelper; raising it sends an existing database through
     * onUpgrade the next time it is opened.
     */
    private static final int SCHEMA_VERSION = 1004;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // ifNotExists true adds IF NOT EXISTS so tables already present are skipped instead of
        // failing; onCreate passes false because the file is new.
        ActionCardDao.createTable(db, ifNotExists);
        CardDao.createTable(db, ifNotExists);
        MoneyCardDao.createTable(db, ifNotExists);
        PropertyCardDao.createTable(db, ifNotExists);
        PropertyWildCardDao.createTable(db, ifNotExists);
        RentCardDao.createTable(db, ifNotExists);
        RentPropertySetDao.createTable(db, ifNotExists);
        WildcardRentTypeDao.createTable(db, ifNotExists);
        CardFileNameDao.createTable(db, ifNotExists);
        PlayerCardDao.createTable(db, ifNotExists);
        RentCardColorDao.createTable(db, ifNotExists);
        PlayerDao.createTable(db, ifNotExists);
        PlayerInfoDao.createTable(db, ifNotExists);
        SequenceDao.createTable(db, ifNotExists);
        PendingSequenceDao.createTable(db, ifNotExists);
        SequenceCodeDao.createTable(db, ifNotExists);
        PendingSequenceCodeDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    private static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        // ifExists true lets the drop pass over tables that are absent, as onUpgrade needs when an
        // older schema lacked some.
        ActionCardDao.dropTable(db, ifExists);
        CardDao.dropTable(db, ifExists);
        MoneyCardDao.dropTable(db, ifExists);
        PropertyCardDao.dropTable(db, ifExists);
        PropertyWildCardDao.dropTable(db, ifExists);
        RentCardDao.dropTable(db, ifExists);
        RentPropertySetDao.dropTable(db, ifExists);
        WildcardRentTypeDao.dropTable(db, ifExists);
        CardFileNameDao.dropTable(db, ifExists);
        PlayerCardDao.dropTable(db, ifExists);
        RentCardColorDao.dropTable(db, ifExists);
        PlayerDao.dropTable(db, ifExists);
        PlayerInfoDao.dropTable(db, ifExists);
        SequenceDao.dropTable(db, ifExists);
        PendingSequenceDao.dropTable(db, ifExists);
        SequenceCodeDao.dropTable(db, ifExists);
        PendingSequenceCodeDao.dropTable(db, ifExists);
    }

    static abstract class OpenHelper extends SQLiteOpenHelper {

        OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            // SQLiteOpenHelper compares this version with the stored one when the database is
            // first opened, not here.
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false is enough because a new database has no tables yet.
            createAllTables(db, false);
        }
    }

    /** Drops all tables on upgrade and creates them again. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Dropping must come first because onCreate creates without IF NOT EXISTS and would
            // throw on a leftover table; every row is discarded.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Each registerDaoClass adds that DAO's configuration to daoConfigMap, which newSession
        // reads, so a DAO left out here has no instance in any session.
        registerDaoClass(ActionCardDao.class);
        registerDaoClass(CardDao.class);
        registerDaoClass(MoneyCardDao.class);
        registerDaoClass(PropertyCardDao.class);
        registerDaoClass(PropertyWildCardDao.class);
        registerDaoClass(RentCardDao.class);
        registerDaoClass(RentPropertySetDao.class);
        registerDaoClass(WildcardRentTypeDao.class);
        registerDaoClass(CardFileNameDao.class);
        registerDaoClass(PlayerCardDao.class);
        registerDaoClass(RentCardColorDao.class);
        registerDaoClass(PlayerDao.class);
        registerDaoClass(PlayerInfoDao.class);
        registerDaoClass(SequenceDao.class);
        registerDaoClass(PendingSequenceDao.class);
        registerDaoClass(SequenceCodeDao.class);
        registerDaoClass(PendingSequenceCodeDao.class);
    }

    @Override
    public DaoSession newSession() {
        // The default session uses IdentityScopeType.Session, so loading the same key twice in one
        // session gives back the cached bean.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        // Same as above with the identity scope chosen by the caller.
        return new DaoSession(db, type, daoConfigMap);
    }

}
