/*
 * Keeps five kinds of card-type rows (money, action, rent, property, property wildcard), each in
 * its own DAO, and every method picks the DAO from an integer type code. Inserts and full listings
 * dispatch on that code alone. findCardType, used by CardService in the same package, fetches one
 * row by key. For a property wildcard it also pulls the card's rent links from
 * WildcardRentTypeService and stores them on the bean as a small slot map. An unknown type code
 * makes inserts do nothing and lookups return null.
 */
package com.prilato.cardsdeal.util.service;

import com.prilato.cardsdeal.util.Constant;
import com.prilato.cardsdeal.util.bean.CardTypeBean;
import com.prilato.cardsdeal.util.bean.RentLinkBean;
import com.prilato.cardsdeal.util.dao.ActionCardDao;
import com.prilato.cardsdeal.util.dao.MoneyCardDao;
import com.prilato.cardsdeal.util.dao.PropertyCardDao;
import com.prilato.cardsdeal.util.dao.PropertyWildCardDao;
import com.prilato.cardsdeal.util.dao.RentCardDao;
import com.prilato.cardsdeal.util.database.Database;

import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * card type service
 *
 */
public class CardTypeService {
    private static Logger log = LoggerFactory.getLogger(CardTypeService.class);

    // type: 1 money, 2 action, 3 rent, 4 property, 5 property wildcard
    public static void insertCardTypes(List<CardTypeBean> cardTypeBeanList, int type) {
        if (cardTypeBeanList == null) {
            log.error("insertCardTypes cardTypeBeanList is null");
            return;
        }
        switch (type) {
            case Constant.CARD_TYPE_MONEY: {
                Database.getMoneyCardDao().insertOrReplaceInTx(cardTypeBeanList);
                break;
            }

            case Constant.CARD_TYPE_ACTION: {
                Database.getActionCardDao().insertOrReplaceInTx(cardTypeBeanList);
                break;
            }

            case Constant.CARD_TYPE_RENT: {
                Database.getRentCardDao().insertOrReplaceInTx(cardTypeBeanList);
                break;
            }

            case Constant.CARD_TYPE_PROPERTY: {
                Database.getPropertyCardDao().insertOrReplaceInTx(cardTypeBeanList);
                break;
            }

            case Constant.CARD_TYPE_PROPERTY_WILDCARD: {
                Database.getPropertyWildCardDao().insertOrReplaceInTx(cardTypeBeanList);
                break;
            }
        }
    }

    /**
     * Returns a raw List of the selected table's rows, or null when type matches none of the five
     * constants; all five builders are created even though only one is used.
     */
    public static List findAllCardType(int type) {
        QueryBuilder<CardTypeBean> qbMoney = Database.getMoneyCardDao().queryBuilder();
        QueryBuilder<CardTypeBean> qbAction = Database.getActionCardDao().queryBuilder();
        QueryBuilder<CardTypeBean> qbRent = Database.getRentCardDao().queryBuilder();
        QueryBuilder<CardTypeBean> qbProp = Database.getPropertyCardDao().queryBuilder();
        QueryBuilder<CardTypeBean> qbWild = Database.getPropertyWildCardDao().queryBuilder();

        List<CardTypeBean> list = null;

        switch (type) {
            case Constant.CARD_TYPE_MONEY: {
                list = qbMoney.build().list();
                break;
            }

            case Constant.CARD_TYPE_ACTION: {
                list = qbAction.build().list();
                break;
            }

            case Constant.CARD_TYPE_RENT: {
                list = qbRent.build().list();
                break;
            }

            case Constant.CARD_TYPE_PROPERTY: {
                list = qbProp.build().list();
                break;
            }

            case Constant.CARD_TYPE_PROPERTY_WILDCARD: {
                list = qbWild.build().list();
                break;
            }
        }
        return list;
    }

    static CardTypeBean findCardType(int key, int type) {
        // Clears the session cache so the fetched bean is read from the database instead of the
        // cache.
        Database.getDaoSession().clear();
        QueryBuilder<CardTypeBean> qbMoney = Database.getMoneyCardDao().queryBuilder();
        QueryBuilder<CardTypeBean> qbAction = Database.getActionCardDao().queryBuilder();
        QueryBuilder<CardTypeBean> qbRent = Database.getRentCardDao().queryBuilder();
        QueryBuilder<CardTypeBean> qbProp = Database.getPropertyCardDao().queryBuilder();
        QueryBuilder<CardTypeBean> qbWild = Database.getPropertyWildCardDao().queryBuilder();

        CardTypeBean cardTypeBean = null;
        Query<CardTypeBean> query = null;

        log.info("type " + type);
        switch (type) {
            case Constant.CARD_TYPE_MONEY: {
                query = qbMoney.where(MoneyCardDao.Properties.key.eq("?")).build();
                break;
            }

            case Constant.CARD_TYPE_ACTION: {
                query = qbAction.where(ActionCardDao.Properties.key.eq("?")).build();
                break;
            }

            case Constant.CARD_TYPE_RENT: {
                query = qbRent.where(RentCardDao.Properties.key.eq("?")).build();
                break;
            }

            case Constant.CARD_TYPE_PROPERTY: {
                query = qbProp.where(PropertyCardDao.Properties.key.eq("?")).build();
                break;
            }

            case Constant.CARD_TYPE_PROPERTY_WILDCARD: {
                query = qbWild.where(PropertyWildCardDao.Properties.key.eq("?")).build();
                break;
            }
        }

        // query stays null for an unknown type, so the method returns null without touching the
        // database. The "?" passed to eq is a placeholder that setParameter(0, key) overwrites.
        if (query != null) {
            query.setParameter(0, key);
            cardTypeBean = query.unique();
        }

        // a property wildcard links its default property (slot 1) and the other linked property (slot 2)
        if (type == Constant.CARD_TYPE_PROPERTY_WILDCARD && cardTypeBean != null) {
            List<RentLinkBean> list = WildcardRentTypeService.findRentWildcardType(cardTypeBean.getKey());
            // No map is set when the wildcard has no rent links, leaving whatever the bean already
            // holds.
            if (list != null && list.size() > 0) {
                HashMap<Integer, Integer> linkedPropertyKeys = new HashMap<Integer, Integer>();
                linkedPropertyKeys.put(1, cardTypeBean.getDefaultKey());
                // Slot 2 takes the property key of each link that differs from the default, so a
                // later differing link overwrites an earlier one. Example: default key 7 with
                // links to properties 7 and 12 gives {1=7, 2=12}; if every link points to 7, only
                // slot 1 is filled.
                for (RentLinkBean rentLink : list) {
                    log.info("r.getWildcardPropertyKey() " + rentLink.getKey()
                            + " r.getPropertyKey() " + rentLink.getPropertyKey());
                    if (rentLink.getPropertyKey() != cardTypeBean.getDefaultKey()) {
                        linkedPropertyKeys.put(2, rentLink.getPropertyKey());
                    }
                }
                cardTypeBean.setRentWildcardTypeBeanList(linkedPropertyKeys);
            }
        }
        return cardTypeBean;
    }

}
