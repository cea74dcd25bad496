/*
 * Stores cards and loads them back, attaching card-type details to a single card. findCard first
 * reads the card row, then asks CardTypeService for the type row named by the card's type key and
 * type code, so card types must be stored before a full card lookup can succeed. Both reads clear
 * the shared DAO session first, so results come from the database rather than from cached
 * entities.
 */
package com.prilato.cardsdeal.util.service;

import com.prilato.cardsdeal.util.bean.CardBean;
import com.prilato.cardsdeal.util.bean.CardTypeBean;
import com.prilato.cardsdeal.util.dao.CardDao;
import com.prilato.cardsdeal.util.database.Database;

import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * card service
 *
 */
public class CardService {
    private static Logger log = LoggerFactory.getLogger(CardService.class);

    public static void insertCard(List<CardBean> cardBeanList) {
        if (cardBeanList == null) {
            log.error("insertCard cardBeanList is null");
        } else {
            Database.getCardDao().insertOrReplaceInTx(cardBeanList);
        }
    }

    public static List<CardBean> findAllCards() {
        Database.getDaoSession().clear();
        QueryBuilder<CardBean> qb = Database.getCardDao().queryBuilder();
        return qb.build().list();
    }

    public static CardBean findCard(int key) {
        Database.getDaoSession().clear();
        QueryBuilder<CardBean> qb = Database.getCardDao().queryBuilder();
        log.info("key " + key);
        Query<CardBean> query = qb.where(CardDao.Properties.key.eq("?")).build();
        query.setParameter(0, key);
        CardBean cardBean = query.unique();
        if (cardBean != null) {
            log.info("cardBean.getTypeCardKey() " + cardBean.getTypeCardKey()
                    + " cardBean.getType() " + cardBean.getType());
            CardTypeBean cardTypeBean = CardTypeService.findCardType(cardBean.getTypeCardKey(),
                    cardBean.getType());
            if (cardTypeBean != null) {
                // The card holds the bean returned by clone(), not the one the lookup found.
                cardBean.setCardTypeBean((CardTypeBean) cardTypeBean.clone());
            } else {
                log.error("card bean type is not found");
            }
        } else {
            log.error("card bean is not found");
        }
        // Returns null when no card matches, and the card with no type attached when its type row
        // is missing.
        return cardBean;
    }
}
