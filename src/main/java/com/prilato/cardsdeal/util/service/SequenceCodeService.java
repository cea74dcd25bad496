/*
 * Stores and looks up sequence-code rows through the DAO from Database: one bean is inserted or
 * replaced, a row is found by its code string, and the table can be emptied.
 */
package com.prilato.cardsdeal.util.service;

import com.prilato.cardsdeal.util.bean.SequenceCodeBean;
import com.prilato.cardsdeal.util.dao.SequenceCodeDao;
import com.prilato.cardsdeal.util.database.Database;

import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SequenceCodeService {

    private static Logger log = LoggerFactory.getLogger(SequenceCodeService.class);

    public static void insertSequence(SequenceCodeBean sequenceCodeBean) {
        if (sequenceCodeBean == null) {
            log.error("insertSequence sequenceBean is null");
        } else {
            Database.getSequenceCodeDao().insertOrReplace(sequenceCodeBean);
        }
    }

    public static SequenceCodeBean findSequence(String sequenceCode) {
        // Clearing the session drops cached entities, so the lookup builds its result from the
        // stored row instead of returning an object already held in memory.
        Database.getDaoSession().clear();
        QueryBuilder<SequenceCodeBean> qb = Database.getSequenceCodeDao().queryBuilder();
        // The "?" placeholder is bound afterwards by setParameter at index 0. unique() returns
        // null when no row has this code.
        Query<SequenceCodeBean> query = qb.where(SequenceCodeDao.Properties.sequenceCode.eq("?")).build();
        query.setParameter(0, sequenceCode);
        return query.unique();
    }

    public static void deleteAllSequences() {
        Database.getSequenceCodeDao().deleteAll();
    }

}
