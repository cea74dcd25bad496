/*
 * Builds and holds seventeen data access objects that share one SQLiteDatabase, and gives each its
 * own copy of a template configuration. The constructor works in a fixed order. It clones each
 * DaoConfig from the supplied map and gives the clone an identity scope of the requested type. It
 * then builds each DAO on its clone with a reference back to this session, and registers that DAO
 * under its entity class. Callers then fetch a DAO or its config through the typed getters.
 * clear() empties the entity caches of all seventeen DAOs at once. DAOs and configs are created
 * once and kept in final fields, so every caller of one session works with the same instances and
 * caches.
 */
package com.prilato.cardsdeal.util.dao;

import android.database.sqlite.SQLiteDatabase;

import com.prilato.cardsdeal.comm.bean.Player;
import com.prilato.cardsdeal.util.bean.CardBean;
import com.prilato.cardsdeal.util.bean.CardFileNameBean;
import com.prilato.cardsdeal.util.bean.CardTypeBean;
import com.prilato.cardsdeal.util.bean.PendingSequenceBean;
import com.prilato.cardsdeal.util.bean.PendingSequenceCodeBean;
import com.prilato.cardsdeal.util.bean.PlayerCardBean;
import com.prilato.cardsdeal.util.bean.PlayerInfoBean;
import com.prilato.cardsdeal.util.bean.RentLinkBean;
import com.prilato.cardsdeal.util.bean.RentPropertySetBean;
import com.prilato.cardsdeal.util.bean.SequenceBean;
import com.prilato.cardsdeal.util.bean.SequenceCodeBean;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Master of DAO: knows all DAOs.
*/
public class DaoSession extends AbstractDaoSession {

    /**
     * One config per DAO, each a clone of the template passed to the constructor; each carries the
     * identity scope (entity cache) that its DAO reads and writes, which clear() and the config
     * getters expose.
     */
    private final DaoConfig actionCardDaoConfig;
    private final DaoConfig cardDaoConfig;
    private final DaoConfig cardFileNameDaoConfig;
    private final DaoConfig moneyCardDaoConfig;
    private final DaoConfig propertyCardDaoConfig;
    private final DaoConfig propertyWildCardDaoConfig;
    private final DaoConfig rentCardDaoConfig;
    private final DaoConfig rentPropertySetDaoConfig;
    private final DaoConfig wildcardRentTypeDaoConfig;
    private final DaoConfig playerCardDaoConfig;
    private final DaoConfig rentCardColorDaoConfig;
    private final DaoConfig playerDaoConfig;
    private final DaoConfig playerInfoDaoConfig;
    private final DaoConfig sequenceDaoConfig;
    private final DaoConfig pendingSequenceDaoConfig;
    private final DaoConfig sequenceCodeDaoConfig;
    private final DaoConfig pendingSequenceCodeDaoConfig;

    /**
     * Built once in the constructor from the matching config and kept for the session's life, so
     * every caller of a getter gets the same DAO instance and shares its cache.
     */
    private final ActionCardDao actionCardDao;
    private final CardDao cardDao;
    private final CardFileNameDao cardFileNameDao;
    private final MoneyCardDao moneyCardDao;
    private final PropertyCardDao propertyCardDao;
    private final PropertyWildCardDao propertyWildCardDao;
    private final RentCardDao rentCardDao;
    private final RentPropertySetDao rentPropertySetDao;
    private final WildcardRentTypeDao wildcardRentTypeDao;
    private final PlayerCardDao playerCardDao;
    private final RentCardColorDao rentCardColorDao;
    private final PlayerDao playerDao;
    private final PlayerInfoDao playerInfoDao;
    private final SequenceDao sequenceDao;
    private final PendingSequenceDao pendingSequenceDao;
    private final SequenceCodeDao sequenceCodeDao;
    private final PendingSequenceCodeDao pendingSequenceCodeDao;

    /**
     * Every DAO class named below needs an entry in daoConfigMap; a missing one makes get() return
     * null and the following clone() throw NullPointerException. The one type argument sets the
     * identity scope kind for all seventeen DAOs alike.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // Hands the database to the base session, which runs session-level work such as
        // transactions on it.
        super(db);

        // Cloning leaves the template in daoConfigMap untouched, so sessions built from the same
        // map each get their own identity scope instead of sharing one cache; initIdentityScope
        // has to run on the clone before the DAO is built from it.
        actionCardDaoConfig = daoConfigMap.get(ActionCardDao.class).clone();
        actionCardDaoConfig.initIdentityScope(type);

        cardDaoConfig = daoConfigMap.get(CardDao.class).clone();
        cardDaoConfig.initIdentityScope(type);

        cardFileNameDaoConfig = daoConfigMap.get(CardFileNameDao.class).clone();
        cardFileNameDaoConfig.initIdentityScope(type);

        moneyCardDaoConfig = daoConfigMap.get(MoneyCardDao.class).clone();
        moneyCardDaoConfig.initIdentityScope(type);

        propertyCardDaoConfig = daoConfigMap.get(PropertyCardDao.class).clone();
        propertyCardDaoConfig.initIdentityScope(type);

        propertyWildCardDaoConfig = daoConfigMap.get(PropertyWildCardDao.class).clone();
        propertyWildCardDaoConfig.initIdentityScope(type);

        rentCardDaoConfig = daoConfigMap.get(RentCardDao.class).clone();
        rentCardDaoConfig.initIdentityScope(type);

        rentPropertySetDaoConfig = daoConfigMap.get(RentPropertySetDao.class).clone();
        rentPropertySetDaoConfig.initIdentityScope(type);

        wildcardRentTypeDaoConfig = daoConfigMap.get(WildcardRentTypeDao.class).clone();
        wildcardRentTypeDaoConfig.initIdentityScope(type);

        playerCardDaoConfig = daoConfigMap.get(PlayerCardDao.class).clone();
        playerCardDaoConfig.initIdentityScope(type);

        rentCardColorDaoConfig = daoConfigMap.get(RentCardColorDao.class).clone();
        rentCardColorDaoConfig.initIdentityScope(type);

        playerDaoConfig = daoConfigMap.get(PlayerDao.class).clone();
        playerDaoConfig.initIdentityScope(type);

        playerInfoDaoConfig = daoConfigMap.get(PlayerInfoDao.class).clone();
        playerInfoDaoConfig.initIdentityScope(type);

        sequenceDaoConfig = daoConfigMap.get(SequenceDao.class).clone();
        sequenceDaoConfig.initIdentityScope(type);

        pendingSequenceDaoConfig = daoConfigMap.get(PendingSequenceDao.class).clone();
        pendingSequenceDaoConfig.initIdentityScope(type);

        sequenceCodeDaoConfig = daoConfigMap.get(SequenceCodeDao.class).clone();
        sequenceCodeDaoConfig.initIdentityScope(type);

        pendingSequenceCodeDaoConfig = daoConfigMap.get(PendingSequenceCodeDao.class).clone();
        pendingSequenceCodeDaoConfig.initIdentityScope(type);

        // DAOs are built only after every config is scoped, and each receives its scoped config
        // plus this session as its owner.
        actionCardDao = new ActionCardDao(actionCardDaoConfig, this);
        cardDao = new CardDao(cardDaoConfig, this);
        cardFileNameDao = new CardFileNameDao(cardFileNameDaoConfig, this);
        moneyCardDao = new MoneyCardDao(moneyCardDaoConfig, this);
        propertyCardDao = new PropertyCardDao(propertyCardDaoConfig, this);
        propertyWildCardDao = new PropertyWildCardDao(propertyWildCardDaoConfig, this);
        rentCardDao = new RentCardDao(rentCardDaoConfig, this);
        rentPropertySetDao = new RentPropertySetDao(rentPropertySetDaoConfig, this);
        wildcardRentTypeDao = new WildcardRentTypeDao(wildcardRentTypeDaoConfig, this);
        playerCardDao = new PlayerCardDao(playerCardDaoConfig, this);
        rentCardColorDao = new RentCardColorDao(rentCardColorDaoConfig, this);
        playerDao = new PlayerDao(playerDaoConfig, this);
        playerInfoDao = new PlayerInfoDao(playerInfoDaoConfig, this);
        sequenceDao = new SequenceDao(sequenceDaoConfig, this);
        pendingSequenceDao = new PendingSequenceDao(pendingSequenceDaoConfig, this);
        sequenceCodeDao = new SequenceCodeDao(sequenceCodeDaoConfig, this);
        pendingSequenceCodeDao = new PendingSequenceCodeDao(pendingSequenceCodeDaoConfig, this);

        // Maps entity class to DAO for the base session's class-based operations. CardTypeBean is
        // registered for five DAOs and RentLinkBean for two, so code that needs one specific table
        // for those beans should go through its typed getter below.
        registerDao(CardTypeBean.class, actionCardDao);
        registerDao(CardBean.class, cardDao);
        registerDao(CardFileNameBean.class, cardFileNameDao);
        registerDao(CardTypeBean.class, moneyCardDao);
        registerDao(CardTypeBean.class, propertyCardDao);
        registerDao(CardTypeBean.class, propertyWildCardDao);
        registerDao(CardTypeBean.class, rentCardDao);
        registerDao(RentPropertySetBean.class, rentPropertySetDao);
        registerDao(RentLinkBean.class, wildcardRentTypeDao);
        registerDao(PlayerCardBean.class, playerCardDao);
        registerDao(RentLinkBean.class, rentCardColorDao);
        registerDao(Player.class, playerDao);
        registerDao(PlayerInfoBean.class, playerInfoDao);
        registerDao(SequenceBean.class, sequenceDao);
        registerDao(PendingSequenceBean.class, pendingSequenceDao);
        registerDao(SequenceCodeBean.class, sequenceCodeDao);
        registerDao(PendingSequenceCodeBean.class, pendingSequenceCodeDao);
    }
    
    /**
     * Empties the identity-scope cache of every DAO; rows stay in the database and beans already
     * handed out are untouched, but the next load of any key builds a fresh bean from the
     * database.
     */
    public void clear() {
        actionCardDaoConfig.getIdentityScope().clear();
        cardDaoConfig.getIdentityScope().clear();
        cardFileNameDaoConfig.getIdentityScope().clear();
        moneyCardDaoConfig.getIdentityScope().clear();
        propertyCardDaoConfig.getIdentityScope().clear();
        propertyWildCardDaoConfig.getIdentityScope().clear();
        rentCardDaoConfig.getIdentityScope().clear();
        rentPropertySetDaoConfig.getIdentityScope().clear();
        wildcardRentTypeDaoConfig.getIdentityScope().clear();
        playerCardDaoConfig.getIdentityScope().clear();
        rentCardColorDaoConfig.getIdentityScope().clear();
        playerDaoConfig.getIdentityScope().clear();
        playerInfoDaoConfig.getIdentityScope().clear();
        sequenceDaoConfig.getIdentityScope().clear();
        pendingSequenceDaoConfig.getIdentityScope().clear();
        sequenceCodeDaoConfig.getIdentityScope().clear();
        pendingSequenceCodeDaoConfig.getIdentityScope().clear();
    }

    /**
     * Each config getter returns the live clone its DAO uses, not a copy, so changes made through
     * it, such as clearing its identity scope, act on that DAO directly.
     */
    public DaoConfig getActionCardDaoConfig() {
        return actionCardDaoConfig;
    }

    public DaoConfig getCardDaoConfig() {
        return cardDaoConfig;
    }

    public DaoConfig getCardFileNameDaoConfig() {
        return cardFileNameDaoConfig;
    }

    public DaoConfig getMoneyCardDaoConfig() {
        return moneyCardDaoConfig;
    }

    public DaoConfig getPropertyCardDaoConfig() {
        return propertyCardDaoConfig;
    }

    public DaoConfig getPropertyWildCardDaoConfig() {
        return propertyWildCardDaoConfig;
    }

    public DaoConfig getRentCardDaoConfig() {
        return rentCardDaoConfig;
    }

    public DaoConfig getRentPropertySetDaoConfig() {
        return rentPropertySetDaoConfig;
    }

    public DaoConfig getWildcardRentTypeDaoConfig() {
        return wildcardRentTypeDaoConfig;
    }

    public DaoConfig getPlayerCardDaoConfig() {
        return playerCardDaoConfig;
    }

    public DaoConfig getRentCardColorDaoConfig() {
        return rentCardColorDaoConfig;
    }

    public DaoConfig getPlayerDaoConfig() {
        return playerDaoConfig;
    }

    public DaoConfig getPlayerInfoDaoConfig() {
        return playerInfoDaoConfig;
    }

    public DaoConfig getSequenceDaoConfig() {
        return sequenceDaoConfig;
    }

    public DaoConfig getPendingSequenceDaoConfig() {
        return pendingSequenceDaoConfig;
    }

    public DaoConfig getSequenceCodeDaoConfig() {
        return sequenceCodeDaoConfig;
    }

    public DaoConfig getPendingSequenceCodeDaoConfig() {
        return pendingSequenceCodeDaoConfig;
    }

    /**
     * Each DAO getter returns the single instance built in the constructor, the same object on
     * every call.
     */
    public ActionCardDao getActionCardDao() {
        return actionCardDao;
    }

    public CardDao getCardDao() {
        return cardDao;
    }

    public CardFileNameDao getCardFileNameDao() {
        return cardFileNameDao;
    }

    public MoneyCardDao getMoneyCardDao() {
        return moneyCardDao;
    }

    public PropertyCardDao getPropertyCardDao() {
        return propertyCardDao;
    }

    public PropertyWildCardDao getPropertyWildCardDao() {
        return propertyWildCardDao;
    }

    public RentCardDao getRentCardDao() {
        return rentCardDao;
    }

    public RentPropertySetDao getRentPropertySetDao() {
        return rentPropertySetDao;
    }

    public WildcardRentTypeDao getWildcardRentTypeDao() {
        return wildcardRentTypeDao;
    }

    public PlayerCardDao getPlayerCardDao() {
        return playerCardDao;
    }

    public RentCardColorDao getRentCardColorDao() {
        return rentCardColorDao;
    }

    public PlayerDao getPlayerDao() {
        return playerDao;
    }

    public PlayerInfoDao getPlayerInfoDao() {
        return playerInfoDao;
    }

    public SequenceDao getSequenceDao() {
        return sequenceDao;
    }

    public PendingSequenceDao getPendingSequenceDao() {
        return pendingSequenceDao;
    }

    public SequenceCodeDao getSequenceCodeDao() {
        return sequenceCodeDao;
    }

    public PendingSequenceCodeDao getPendingSequenceCodeDao() {
        return pendingSequenceCodeDao;
    }

}
