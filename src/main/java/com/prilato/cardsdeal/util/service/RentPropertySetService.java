/*
 * Static helpers for the rent-property-set table, each reaching it through the DAO returned by
 * Database. A list of beans is written in one transaction with insert-or-replace, and the
 * package-private lookups filter by rent type key to find one set size, the largest set, or the
 * number of rows.
 */
package com.prilato.cardsdeal.util.service;

import com.prilato.cardsdeal.util.bean.RentPropertySetBean;
import com.prilato.cardsdeal.util.dao.RentPropertySetDao;
import com.prilato.cardsdeal.util.database.Database;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RentPropertySetService {

    private static Logger log = LoggerFactory.getLogger(RentPropertySetService.class);

    /**
     * A null list is only logged and nothing is written; otherwise every bean is inserted,
     * replacing any row with the same key, inside a single transaction.
     */
    public static void insertRentPropertySets(List<RentPropertySetBean> rentPropertySetBeanList) {
        if (rentPropertySetBeanList == null) {
            log.error("insertrentPropertySets rentPropertySetBeanList is null");
        } else {
            Database.getRentPropertySetDao().insertOrReplaceInTx(rentPropertySetBeanList);
        }
    }

    public static List<RentPropertySetBean> findAllRentPropertySet() {
        QueryBuilder<RentPropertySetBean> qb = Database.getRentPropertySetDao().queryBuilder();
        return qb.build().list();
    }

    /**
     * Matches on both rent type key and total set size; greenDAO's unique() gives null when no row
     * matches and throws when more than one does.
     */
    static RentPropertySetBean findRentPropertySet(int rentTypeKey, int totalPropSet) {
        QueryBuilder<RentPropertySetBean> qb = Database.getRentPropertySetDao().queryBuilder();
        return qb.where(RentPropertySetDao.Properties.rentTypeKey.eq(rentTypeKey),
                RentPropertySetDao.Properties.totalPropertySet.eq(totalPropSet)
        ).build().unique();
    }

    /**
     * Sorting by totalPropertySet descending and keeping one row returns the entry with the
     * highest set size for this rent type, or null when the type has no rows.
     */
    static RentPropertySetBean findFullRentPropertySet(int rentTypeKey) {
        QueryBuilder<RentPropertySetBean> qb = Database.getRentPropertySetDao().queryBuilder();
        return qb.where(RentPropertySetDao.Properties.rentTypeKey.eq(rentTypeKey)
        ).orderDesc(RentPropertySetDao.Properties.totalPropertySet
        ).limit(1).build().unique();
    }

    /**
     * The count comes from loading every matching row and taking the list size, so zero means the
     * rent type has no rows.
     */
    static int findTotalRentPropertySet(int rentTypeKey) {
        QueryBuilder<RentPropertySetBean> qb = Database.getRentPropertySetDao().queryBuilder();
        return qb.where(RentPropertySetDao.Properties.rentTypeKey.eq(rentTypeKey)
        ).build().list().size();
    }

}
