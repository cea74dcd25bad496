/*
 * Stores, finds and deletes pending sequence rows keyed by an integer sequence id plus a player
 * address, using its own DAO. Lookups clear the DAO session before querying so results reflect the
 * database, and the listing is ordered ascending by sequence id. Deletion passes a concatenated
 * key and a two-column WHERE clause to the DAO's deleteModified.
 */
package com.prilato.cardsdeal.util.service;

import com.prilato.cardsdeal.util.bean.PendingSequenceBean;
import com.prilato.cardsdeal.util.dao.PendingSequenceDao;
import com.prilato.cardsdeal.util.database.Database;

import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PendingSequenceService {
    private static Logger log = LoggerFactory.getLogger(PendingSequenceService.class);

    public static void insertPendingSequence(PendingSequenceBean pendingSequenceBean) {
        // A null bean is only logged; nothing is written.
        if (pendingSequenceBean == null) {
            log.error("insertPendingSequence pendingSequenceBean is null");
        } else {
            Database.getPendingSequenceDao().insertOrReplace(pendingSequenceBean);
        }
    }

    public static PendingSequenceBean findPendingSequence(int sequenceId, String playerAddress) {
        Database.getDaoSession().clear();
        QueryBuilder<PendingSequenceBean> qb = Database.getPendingSequenceDao().queryBuilder();
        // Both conditions must hold; unique() gives null on no match, and greenDAO throws when
        // several rows match.
        Query<PendingSequenceBean> query = qb.where(PendingSequenceDao.Properties.sequenceId.eq("?"),
                PendingSequenceDao.Properties.playerAddress.eq("?")).build();
        query.setParameter(0, sequenceId);
        query.setParameter(1, playerAddress);
        return query.unique();
    }

    public static List<PendingSequenceBean> findPendingSequences() {
        Database.getDaoSession().clear();
        QueryBuilder<PendingSequenceBean> qb = Database.getPendingSequenceDao().queryBuilder();
        Query<PendingSequenceBean> query = qb.orderAsc(PendingSequenceDao.Properties.sequenceId).build();
        return query.list();
    }

    public static void deleteSequence(PendingSequenceBean pendingSequenceBean) {
        if (pendingSequenceBean == null) {
            log.error("deleteSequence parameters are null");
        } else {
            List<String> keys = new ArrayList<String>();
            StringBuilder sb = new StringBuilder();
            // The key is the id followed by the address with no separator: id 5 and player p1 give
            // "5p1".
            sb.append(pendingSequenceBean.getSeqId()).append(pendingSequenceBean.getPlayerAddress());
            log.info("deleteSequence >>> key: " + sb.toString());
            keys.add(sb.toString());
            sb.delete(0, sb.length());
            StringBuilder cond = new StringBuilder();
            // The WHERE clause reads "<id column> =? AND <address column> =?", and the argument
            // array supplies the id as a string, then the address, in that order.
            cond.append(PendingSequenceDao.Properties.sequenceId.columnName).append(" =?")
                    .append(" AND ").append(PendingSequenceDao.Properties.playerAddress.columnName)
                    .append(" =?");
            log.info("deleteSequence >>> seqID: " + pendingSequenceBean.getSeqId()
                    + " address: " + pendingSequenceBean.getPlayerAddress());
            Database.getPendingSequenceDao().deleteModified(keys,
                    cond.toString(), new String[]{
                            String.valueOf(pendingSequenceBean.getSeqId()),
                            pendingSequenceBean.getPlayerAddress()});
            cond.delete(0, cond.length());
        }
    }

    public static void deleteAllPendingSequences() {
        // Deletes every pending sequence row.
        Database.getPendingSequenceDao().deleteAll();
    }

}
