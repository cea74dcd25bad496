/*
 * Stores rent-card color links and reads them back, either all at once or filtered by a rent
 * card's key. Inserts replace rows with matching keys in one transaction, and both reads clear the
 * DAO session first.
 */
package com.prilato.cardsdeal.util.service;

import com.prilato.cardsdeal.util.bean.RentLinkBean;
import com.prilato.cardsdeal.util.dao.RentCardColorDao;
import com.prilato.cardsdeal.util.database.Database;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * rent card color service
 *
 */
public class RentColorService {
    private static Logger log = LoggerFactory.getLogger(RentColorService.class);

    public static void insertRentColors(List<RentLinkBean> rentColorBeanList) {
        // Null input is only logged.
        if (rentColorBeanList == null) {
            log.error("insertRentColors rentColorBeanList is null");
        } else {
            Database.getRentCardColorDao().insertOrReplaceInTx(rentColorBeanList);
        }
    }

    public static List<RentLinkBean> findAllRentColor() {
        Database.getDaoSession().clear();
        QueryBuilder<RentLinkBean> qb = Database.getRentCardColorDao().queryBuilder();
        return qb.build().list();
    }

    public static List<RentLinkBean> findRentColor(int rentKey) {
        Database.getDaoSession().clear();
        QueryBuilder<RentLinkBean> qb = Database.getRentCardColorDao().queryBuilder();
        // Returns every row with that rent key, possibly several, and an empty list when none
        // match.
        return qb.where(RentCardColorDao.Properties.rentKey.eq(rentKey)).build().list();
    }
}
