/*
 * Stores and reads RentLinkBean rows through the wildcard rent-type DAO from Database. A list is
 * inserted or replaced in one transaction, and lookups return either every row or the rows for one
 * wildcard key.
 */
package com.prilato.cardsdeal.util.service;

import com.prilato.cardsdeal.util.bean.RentLinkBean;
import com.prilato.cardsdeal.util.dao.WildcardRentTypeDao;
import com.prilato.cardsdeal.util.database.Database;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WildcardRentTypeService {

    private static Logger log = LoggerFactory.getLogger(WildcardRentTypeService.class);

    /**
     * A null list is only logged; otherwise all beans are written in one transaction, and rows
     * with existing keys are replaced.
     */
    public static void insertRentWildcardTypes(List<RentLinkBean> rentWildcardTypeBeanList) {
        if (rentWildcardTypeBeanList == null) {
            log.error("insertRentWildcardTypeBeans rentWildcardTypeBeanList is null");
        } else {
            Database.getWildcardRentTypeDao().insertOrReplaceInTx(rentWildcardTypeBeanList);
        }
    }

    public static List<RentLinkBean> findAllRentWildcardTypeBean() {
        QueryBuilder<RentLinkBean> qb = Database.getWildcardRentTypeDao().queryBuilder();
        return qb.build().list();
    }

    /**
     * Returns every link whose propertyWildCardKey equals the given key; the list is empty when
     * none match.
     */
    static List<RentLinkBean> findRentWildcardType(int wildcardKey) {
        QueryBuilder<RentLinkBean> qb = Database.getWildcardRentTypeDao().queryBuilder();
        return qb.where(WildcardRentTypeDao.Properties.propertyWildCardKey.eq(wildcardKey)).build().list();
    }

}
