/*
 * Writes and reads player-info rows through the PlayerInfoDao, matching them by their player-info
 * id column. Insert and update return the DAO's result, or 0 when the bean is null.
 */
package com.prilato.cardsdeal.util.service;

import com.prilato.cardsdeal.util.bean.PlayerInfoBean;
import com.prilato.cardsdeal.util.dao.PlayerInfoDao;
import com.prilato.cardsdeal.util.database.Database;

import de.greenrobot.dao.query.QueryBuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlayerInfoService {
    private static Logger log = LoggerFactory.getLogger(PlayerInfoService.class);

    public static long insertPlayer(PlayerInfoBean player) {
        long result = 0L;
        if (player == null) {
            log.error("insertPlayerInfo player is null");
        } else {
            // insertOrReplace returns the row id of the written row.
            result = Database.getPlayerInfoDao().insertOrReplace(player);
        }
        return result;
    }

    public static long updatePlayer(PlayerInfoBean player) {
        long result = 0L;
        if (player == null) {
            log.error("updatePlayerInfo invalid param");
        } else {
            StringBuilder condition = new StringBuilder();
            // The condition "<player-info id column> =?" is filled from getPlayerId(), so the bean
            // must carry its id before updating.
            condition.append(PlayerInfoDao.Properties.playerInfoId.columnName).append(" =?");
            result = Database.getPlayerInfoDao().updateModified(player, condition.toString(),
                    new String[]{player.getPlayerId()});
            condition.delete(0, condition.length());
        }
        return result;
    }

    public static PlayerInfoBean findPlayer(String playerId) {
        // Clears cached beans so the query reads the stored row; unique() returns null when no
        // player matches.
        Database.getDaoSession().clear();
        QueryBuilder<PlayerInfoBean> qb = Database.getPlayerInfoDao().queryBuilder();
        return qb.where(PlayerInfoDao.Properties.playerInfoId.eq(playerId)).build().unique();
    }
}
