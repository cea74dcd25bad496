/*
 * Stores and reads sequence rows by integer id through the DAO from Database. One bean at a time
 * is inserted or replaced, the lookups clear the session first so they read stored data, and the
 * table can be emptied.
 */
package com.prilato.cardsdeal.util.service;

import com.prilato.cardsdeal.util.bean.SequenceBean;
import com.prilato.cardsdeal.util.dao.SequenceDao;
import com.prilato.cardsdeal.util.database.Database;

import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SequenceService {

    private static Logger log = LoggerFactory.getLogger(SequenceService.class);

    public static void insertSequence(SequenceBean sequenceBean) {
        if (sequenceBean == null) {
            log.error("insertSequence sequenceBean is null");
        } else {
            Database.getSequenceDao().insertOrReplace(sequenceBean);
        }
    }

    /**
     * The id is bound to the "?" placeholder at index 0. The result is null when no row has that
     * id.
     */
    public static SequenceBean findSequence(int sequenceId) {
        Database.getDaoSession().clear();
        QueryBuilder<SequenceBean> qb = Database.getSequenceDao().queryBuilder();
        Query<SequenceBean> query = qb.where(SequenceDao.Properties.sequenceId.eq("?")).build();
        query.setParameter(0, sequenceId);
        return query.unique();
    }

    /**
     * Sorting by sequenceId descending and keeping one row returns the row with the highest id, or
     * null when the table is empty. For example, ids 3, 7 and 5 give the row with id 7.
     */
    public static SequenceBean findLastSequence() {
        Database.getDaoSession().clear();
        QueryBuilder<SequenceBean> qb = Database.getSequenceDao().queryBuilder();
        Query<SequenceBean> query = qb.limit(1)
                .orderDesc(SequenceDao.Properties.sequenceId)
                .build();
        return query.unique();
    }

    /**
     * Removes every row, so findLastSequence returns null until a new bean is inserted.
     */
    public static void deleteAllSequences() {
        Database.getSequenceDao().deleteAll();
    }

}
