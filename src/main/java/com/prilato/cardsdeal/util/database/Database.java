/*
 * Keeps one process-wide SQLite handle, greenDAO session and set of DAOs in static fields for the
 * rest of the app. createDatabase opens the database file through DaoMaster's helper, creates all
 * tables and closes it again. setupDatabase reopens the same file writable, builds one session and
 * caches each DAO from it. Every DAO getter returns null until setupDatabase has run, so it must
 * be called before any DAO is used. The fields are read and written without synchronization.
 */
package com.prilato.cardsdeal.util.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.prilato.cardsdeal.util.dao.ActionCardDao;
import com.prilato.cardsdeal.util.dao.CardDao;
import com.prilato.cardsdeal.util.dao.CardFileNameDao;
import com.prilato.cardsdeal.util.dao.DaoMaster;
import com.prilato.cardsdeal.util.dao.DaoSession;
import com.prilato.cardsdeal.util.dao.MoneyCardDao;
import com.prilato.cardsdeal.util.dao.PendingSequenceCodeDao;
import com.prilato.cardsdeal.util.dao.PendingSequenceDao;
import com.prilato.cardsdeal.util.dao.PlayerCardDao;
import com.prilato.cardsdeal.util.dao.PlayerDao;
import com.prilato.cardsdeal.util.dao.PlayerInfoDao;
import com.prilato.cardsdeal.util.dao.PropertyCardDao;
import com.prilato.cardsdeal.util.dao.PropertyWildCardDao;
import com.prilato.cardsdeal.util.dao.RentCardColorDao;
import com.prilato.cardsdeal.util.dao.RentCardDao;
import com.prilato.cardsdeal.util.dao.RentPropertySetDao;
import com.prilato.cardsdeal.util.dao.SequenceCodeDao;
import com.prilato.cardsdeal.util.dao.SequenceDao;
import com.prilato.cardsdeal.util.dao.WildcardRentTypeDao;

public class Database {

    private static DaoSession daoSession;
    /**
     * Both setup methods set this. After createDatabase alone it holds a closed handle until
     * setupDatabase replaces it.
     */
    private static SQLiteDatabase db;
    private static ActionCardDao actionCardDao;
    private static CardDao cardDao;
    private static CardFileNameDao cardFileNameDao;
    private static MoneyCardDao moneyCardDao;
    private static PropertyCardDao propertyCardDao;
    private static PropertyWildCardDao propertyWildCardDao;
    private static RentCardDao rentCardDao;
    private static RentPropertySetDao rentPropertySetDao;
    private static WildcardRentTypeDao wildcardRentTypeDao;
    private static PlayerCardDao playerCardDao;
    private static RentCardColorDao rentCardColorDao;
    private static PlayerDao playerDao;
    private static PlayerInfoDao playerInfoDao;
    private static SequenceDao sequenceDao;
    private static PendingSequenceDao pendingSequenceDao;
    private static SequenceCodeDao sequenceCodeDao;
    private static PendingSequenceCodeDao pendingSequenceCodeDao;

    public static void createDatabase(Context context){
        // The name must match the one in setupDatabase so that both methods open the same database
        // file.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "monopolydeal-db", null);
        db = helper.getWritableDatabase();
        // true is passed as the if-not-exists choice, in the way WildcardRentTypeDao.createTable
        // takes it, so calling this on a file whose tables already exist does not fail on them.
        DaoMaster.createAllTables(db, true);
        // Closing here leaves no handle from this call open; setupDatabase opens its own.
        db.close();
        helper.close();
    }

    public static void setupDatabase(Context context){
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "monopolydeal-db", null);
        // Unlike in createDatabase, the helper and handle stay open here, since the session and
        // every cached DAO keep using them.
        db = helper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        // Each DAO below comes from this single session, so they all share its database handle.
        // Calling setupDatabase again replaces every field with DAOs from a new session.
        daoSession = daoMaster.newSession();
        actionCardDao = daoSession.getActionCardDao();
        cardDao = daoSession.getCardDao();
        cardFileNameDao = daoSession.getCardFileNameDao();
        moneyCardDao = daoSession.getMoneyCardDao();
        propertyCardDao = daoSession.getPropertyCardDao();
        propertyWildCardDao = daoSession.getPropertyWildCardDao();
        rentCardDao = daoSession.getRentCardDao();
        rentPropertySetDao = daoSession.getRentPropertySetDao();
        wildcardRentTypeDao = daoSession.getWildcardRentTypeDao();
        playerCardDao = daoSession.getPlayerCardDao();
        rentCardColorDao = daoSession.getRentCardColorDao();
        playerDao = daoSession.getPlayerDao();
        playerInfoDao = daoSession.getPlayerInfoDao();
        sequenceDao = daoSession.getSequenceDao();
        pendingSequenceDao = daoSession.getPendingSequenceDao();
        sequenceCodeDao = daoSession.getSequenceCodeDao();
        pendingSequenceCodeDao = daoSession.getPendingSequenceCodeDao();
    }

    /**
     * Returns whatever handle the last setup call left, or null if neither setup method has run.
     */
    public static SQLiteDatabase getDb() {
        return db;
    }

    public static DaoSession getDaoSession() {
        return daoSession;
    }

    public static ActionCardDao getActionCardDao() {
        return actionCardDao;
    }

    public static CardDao getCardDao() {
        return cardDao;
    }

    public static CardFileNameDao getCardFileNameDao() {
        return cardFileNameDao;
    }

    public static MoneyCardDao getMoneyCardDao() {
        return moneyCardDao;
    }

    public static PropertyCardDao getPropertyCardDao() {
        return propertyCardDao;
    }

    public static PropertyWildCardDao getPropertyWildCardDao() {
        return propertyWildCardDao;
    }

    public static RentCardDao getRentCardDao() {
        return rentCardDao;
    }

    public static RentPropertySetDao getRentPropertySetDao() {
        return rentPropertySetDao;
    }

    public static WildcardRentTypeDao getWildcardRentTypeDao() {
        return wildcardRentTypeDao;
    }

    public static PlayerCardDao getPlayerCardDao() {
        return playerCardDao;
    }

    public static RentCardColorDao getRentCardColorDao() {
        return rentCardColorDao;
    }

    public static PlayerDao getPlayerDao() {
        return playerDao;
    }

    public static PlayerInfoDao getPlayerInfoDao() {
        return playerInfoDao;
    }

    public static SequenceDao getSequenceDao() {
        return sequenceDao;
    }

    public static PendingSequenceDao getPendingSequenceDao() {
        return pendingSequenceDao;
    }

    public static SequenceCodeDao getSequenceCodeDao() {
        return sequenceCodeDao;
    }

    public static PendingSequenceCodeDao getPendingSequenceCodeDao() {
        return pendingSequenceCodeDao;
    }
}
