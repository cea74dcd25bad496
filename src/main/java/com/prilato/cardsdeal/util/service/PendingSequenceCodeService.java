/*
 * Stores, finds and deletes pending sequence-code rows, each identified by a sequence code
 * together with a player address. Inserts replace an existing row with the same key. Lookups and
 * the ordered listing clear the DAO session first, so they read the database rather than cached
 * beans. Deletion hands the DAO's deleteModified a key string plus a two-column WHERE clause and
 * its arguments.
 */
package com.prilato.cardsdeal.util.service;

import com.prilato.cardsdeal.util.bean.PendingSequenceCodeBean;
import com.prilato.cardsdeal.util.dao.PendingSequenceCodeDao;
import com.prilato.cardsdeal.util.database.Database;

import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PendingSequenceCodeService {
    private static Logger log = LoggerFactory.getLogger(PendingSequenceCodeService.class);

    public static void insertPendingSequence(PendingSequenceCodeBean pendingSequenceCodeBean) {
        if (pendingSequenceCodeBean == null) {
            log.error("insertPendingSequence pendingSequenceCodeBean is null");
        } else {
            // Replaces any stored row that has the same key as the bean.
            Database.getPendingSequenceCodeDao().insertOrReplace(pendingSequenceCodeBean);
        }
    }

    public static PendingSequenceCodeBean findPendingSequence(String sequenceCode,
                                                              String playerAddress) {
        Database.getDaoSession().clear();
        QueryBuilder<PendingSequenceCodeBean> qb = Database.getPendingSequenceCodeDao().queryBuilder();
        // Matches on both code and address; unique() returns null when nothing matches, and
        // greenDAO throws if more than one row does.
        Query<PendingSequenceCodeBean> query = qb.where(PendingSequenceCodeDao.Properties.sequenceCode.eq("?"),
                PendingSequenceCodeDao.Properties.playerAddress.eq("?")).build();
        query.setParameter(0, sequenceCode);
        query.setParameter(1, playerAddress);
        return query.unique();
    }

    public static List<PendingSequenceCodeBean> findPendingSequences() {
        Database.getDaoSession().clear();
        QueryBuilder<PendingSequenceCodeBean> qb = Database.getPendingSequenceCodeDao().queryBuilder();
        Query<PendingSequenceCodeBean> query = qb.orderAsc(PendingSequenceCodeDao.Properties.sequenceCode).build();
        return query.list();
    }

    public static void deleteSequence(PendingSequenceCodeBean pendingSequenceCodeBean) {
        if (pendingSequenceCodeBean == null) {
            log.error("deleteSequence parameters are null");
        } else {
            // The key is the sequence code followed directly by the player address, with no
            // separator; for code 12 and player p1 it is "12p1".
            List<String> keys = new ArrayList<String>();
            StringBuilder sb = new StringBuilder();
            sb.append(pendingSequenceCodeBean.getSeqCode()).append(pendingSequenceCodeBean.getPlayerAddress());
            log.info("deleteSequence >>> key: " + sb.toString());
            keys.add(sb.toString());
            sb.delete(0, sb.length());
            // Builds "<code column> =? AND <address column> =?"; the two arguments passed below
            // fill these placeholders in that order.
            StringBuilder cond = new StringBuilder();
            cond.append(PendingSequenceCodeDao.Properties.sequenceCode.columnName).append(" =?")
                    .append(" AND ").append(PendingSequenceCodeDao.Properties.playerAddress.columnName)
                    .append(" =?");
            log.info("deleteSequence >>> seqID: " + pendingSequenceCodeBean.getSeqCode()
                    + " address: " + pendingSequenceCodeBean.getPlayerAddress());
            Database.getPendingSequenceCodeDao().deleteModified(keys,
                    cond.toString(), new String[]{
                            String.valueOf(pendingSequenceCodeBean.getSeqCode()),
                            pendingSequenceCodeBean.getPlayerAddress()});
            cond.delete(0, cond.length());
        }
    }

    public static void deleteAllPendingSequences() {
        // Removes every pending sequence-code row with no condition.
        Database.getPendingSequenceCodeDao().deleteAll();
    }

}
