/*
 * Persists the game's players and queries them by address, index position, point view and flag.
 * Every read clears the DAO session first, and all list queries sort by descending index position.
 * "Active" in the queries means the playerActive column equals 1. The address acts as the key both
 * for updates and for deleteByKey.
 */
package com.prilato.cardsdeal.util.service;

import android.util.SparseArray;

import com.prilato.cardsdeal.comm.bean.Player;
import com.prilato.cardsdeal.util.dao.PlayerDao;
import com.prilato.cardsdeal.util.database.Database;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlayerService {
    private static Logger log = LoggerFactory.getLogger(PlayerService.class);

    public static long insertPlayer(Player player) {
        long result = 0L;
        if (player == null) {
            log.error("insertPlayer player is null");
        } else {
            // insertOrReplace returns the written row id; result stays 0 for a null player.
            result = Database.getPlayerDao().insertOrReplace(player);
        }
        return result;
    }

    public static long updatePlayer(Player player) {
        long result = 0L;
        if (player == null) {
            log.error("updatePlayer invalid param");
        } else {
            StringBuilder condition = new StringBuilder();
            // The condition "<address column> =?" is filled from the player's address, so the
            // address picks out the row being updated.
            condition.append(PlayerDao.Properties.playerAddress.columnName).append(" =?");
            result = Database.getPlayerDao().updateModified(player, condition.toString(),
                    new String[]{String.valueOf(player.get_address())});
            condition.delete(0, condition.length());
        }
        return result;
    }

    public static void deletePlayer(String address) {
        // deleteByKey treats the address as the primary key.
        Database.getPlayerDao().deleteByKey(address);
    }

    public static void deleteAllPlayer() {
        Database.getPlayerDao().deleteAll();
    }

    public static List<Player> findAllPlayers() {
        Database.getDaoSession().clear();
        QueryBuilder<Player> qb = Database.getPlayerDao().queryBuilder();
        return qb.orderDesc(PlayerDao.Properties.playerIndexPosition).build().list();
    }

    public static SparseArray<String> findAllPlayersName() {
        Database.getDaoSession().clear();
        QueryBuilder<Player> qb = Database.getPlayerDao().queryBuilder();
        SparseArray<String> nameList = null;
        List<Player> list = qb.orderDesc(PlayerDao.Properties.playerIndexPosition).build().list();
        // Returns null rather than an empty array when there are no players. Keys are point-view
        // values; if two players share one, the player later in the descending order, which has
        // the lower index position, wins.
        if (list != null && list.size() > 0) {
            nameList = new SparseArray<>();
            for (Player p : list) {
                nameList.put(p.getPlayerPointView(), p.get_name());
            }
        }
        return nameList;
    }

    public static List<Player> findAllActivePlayers() {
        Database.getDaoSession().clear();
        QueryBuilder<Player> qb = Database.getPlayerDao().queryBuilder();
        return qb.where(PlayerDao.Properties.playerActive.eq(1))
                .orderDesc(PlayerDao.Properties.playerIndexPosition).build().list();
    }

    /**
     * Only an active player at that index is returned; unique() yields null for none, and greenDAO
     * throws if two rows match.
     */
    public static Player findActivePlayer(int indexPosition) {
        Database.getDaoSession().clear();
        QueryBuilder<Player> qb = Database.getPlayerDao().queryBuilder();
        return qb.where(PlayerDao.Properties.playerIndexPosition.eq(indexPosition),
                PlayerDao.Properties.playerActive.eq(1)).build().unique();
    }

    /**
     * Lists active players with the given flag, highest index position first.
     */
    public static List<Player> findPlayersByFlag(int flag) {
        Database.getDaoSession().clear();
        QueryBuilder<Player> qb = Database.getPlayerDao().queryBuilder();
        return qb.where(PlayerDao.Properties.playerFlag.eq(flag),
                PlayerDao.Properties.playerActive.eq(1))
                .orderDesc(PlayerDao.Properties.playerIndexPosition).build().list();
    }

    public static Player findActivePlayerByPointView(int pointView) {
        Database.getDaoSession().clear();
        QueryBuilder<Player> qb = Database.getPlayerDao().queryBuilder();
        // Needs the active flag as well as the point view to match.
        return qb.where(PlayerDao.Properties.playerPointView.eq(pointView),
                PlayerDao.Properties.playerActive.eq(1)).build().unique();
    }

    /**
     * Unlike findActivePlayerByPointView, this also returns inactive players.
     */
    public static Player findPlayerByPointView(int pointView) {
        Database.getDaoSession().clear();
        QueryBuilder<Player> qb = Database.getPlayerDao().queryBuilder();
        return qb.where(PlayerDao.Properties.playerPointView.eq(pointView)).build().unique();
    }

    public static Player findPlayer(String playerAddress) {
        Database.getDaoSession().clear();
        QueryBuilder<Player> qb = Database.getPlayerDao().queryBuilder();
        Player player;
        // A null address returns null after logging, without running the query.
        if (playerAddress == null) {
            log.error("findPlayer invalid param");
            player = null;
        } else {
            player = qb.where(PlayerDao.Properties.playerAddress.eq(playerAddress)).build().unique();
        }
        return player;
    }
}
