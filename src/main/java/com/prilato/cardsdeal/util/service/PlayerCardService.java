/*
 * Reads and writes player-card rows through the greenDAO PlayerCardDao, and derives game facts
 * from them: bank money totals, whether a property group is a full set, the rent for a group, and
 * lists of group positions filtered by full-set, house and hotel checks. Cards are placed by
 * playerPosition and playerType, and property cards are further grouped by propertyPosition.
 * Nearly every read first clears the shared DaoSession so that results come from the database
 * rather than from entities cached by earlier calls. The full-set test compares a card count with
 * a set size from RentPropertySetService, and findPropertyRentCharge and the position-list methods
 * build on that test and on findListOfPropertyPosition.
 */
package com.prilato.cardsdeal.util.service;

import com.prilato.cardsdeal.util.Constant;
import com.prilato.cardsdeal.util.bean.CardBean;
import com.prilato.cardsdeal.util.bean.CardTypeBean;
import com.prilato.cardsdeal.util.bean.PlayerCardBean;
import com.prilato.cardsdeal.util.bean.RentPropertySetBean;
import com.prilato.cardsdeal.util.dao.PlayerCardDao;
import com.prilato.cardsdeal.util.database.Database;

import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All members are static and the class keeps no state besides the logger, so calls can be made in
 * any order; each one opens its own query against the DAO obtained from Database.
 */
public class PlayerCardService {
    private static Logger log = LoggerFactory.getLogger(PlayerCardService.class);

    /**
     * Writes the whole list in one transaction, and a row whose key already exists is replaced
     * rather than duplicated. A null list is only logged and nothing is written.
     */
    public static void insertPlayerCard(List<PlayerCardBean> cardBeanList) {
        if (cardBeanList == null) {
            log.error("insertPlayerCard cardBeanList is null");
        } else {
            Database.getPlayerCardDao().insertOrReplaceInTx(cardBeanList);
        }
    }

    /**
     * Returns 0 without touching the database when the bean is null; otherwise it returns the
     * value that updateModified gives back, unchanged.
     */
    public static long updatePlayerCard(PlayerCardBean cardBean) {
        long result = 0;
        if (cardBean == null) {
            log.error("insertPlayerCard invalid param");
        } else {
            final StringBuilder condition = new StringBuilder();
            // The WHERE text becomes the cardKey column followed by " =?", and the single bound
            // argument is the bean's own cardKey, so the row updated is the one that shares that
            // key.
            condition.append(PlayerCardDao.Properties.cardKey.columnName).append(" =?");
            result = Database.getPlayerCardDao().updateModified(cardBean, condition.toString(), new String[]{String.valueOf(cardBean.getCardKey())});
            condition.delete(0, condition.length());
        }

        return result;
    }

    /**
     * Removes every row in the player-card table, whatever its player or type.
     */
    public static void deleteAllPlayerCard() {
        Database.getPlayerCardDao().deleteAll();
    }

    /**
     * Looks up one row matching key, position and type. unique() returns null when none match and
     * throws if more than one row matches, so these three columns must identify a single card.
     */
    public static PlayerCardBean findPlayerCard(int key, int playerPosition, int playerType) {
        PlayerCardBean result = null;

        // Clearing the session drops cached entities so the query reads current rows; the other
        // finders begin with the same step for the same reason.
        Database.getDaoSession().clear();
        QueryBuilder<PlayerCardBean> qb = Database.getPlayerCardDao().queryBuilder();

        // player types 1 and 2 are always stored at position 0
        if (playerType == Constant.PLAYER_CARD_TYPE_DECK1 || playerType == Constant.PLAYER_CARD_TYPE_DECK2) {
            playerPosition = 0;
        }

        result = qb.where(PlayerCardDao.Properties.cardKey.eq(key),
                PlayerCardDao.Properties.playerPosition.eq(playerPosition),
                PlayerCardDao.Properties.playerType.eq(playerType)).build().unique();
        return result;
    }

    /**
     * Matches on key and position only, with any playerType; null means no row, and two matching
     * rows make unique() throw.
     */
    public static PlayerCardBean findPlayerCardByKeyAndPlayerPosition(int key, int playerPosition) {
        PlayerCardBean result = null;

        Database.getDaoSession().clear();
        QueryBuilder<PlayerCardBean> qb = Database.getPlayerCardDao().queryBuilder();
        result = qb.where(PlayerCardDao.Properties.cardKey.eq(key),
                PlayerCardDao.Properties.playerPosition.eq(playerPosition)).build().unique();
        return result;
    }

    /**
     * Returns all cards of one player and type in ascending number order, or an empty list when
     * none match.
     */
    public static List<PlayerCardBean> findPlayerCard(int playerPosition, int playerType) {
        Database.getDaoSession().clear();
        QueryBuilder<PlayerCardBean> qb = Database.getPlayerCardDao().queryBuilder();
        return qb.where(PlayerCardDao.Properties.playerPosition.eq(playerPosition),
                PlayerCardDao.Properties.playerType.eq(playerType)).orderAsc(PlayerCardDao.Properties.number).build().list();
    }

    /**
     * Sorting by number descending and keeping one row yields the card with the highest number, or
     * null when the player holds no card of that type. For example, numbers 1, 4 and 7 give the
     * row numbered 7.
     */
    public static PlayerCardBean findLastPlayerCard(int playerPosition, int playerType) {
        Database.getDaoSession().clear();
        QueryBuilder<PlayerCardBean> qb = Database.getPlayerCardDao().queryBuilder();
        return qb.where(PlayerCardDao.Properties.playerPosition.eq(playerPosition),
                PlayerCardDao.Properties.playerType.eq(playerType)).orderDesc(PlayerCardDao.Properties.number).limit(1).build().unique();
    }

    /**
     * Runs the same query and order as findPlayerCard(position, type) and reduces the rows to
     * their card keys; the result is an empty list when nothing matches.
     */
    public static List<Integer> findKeyOfPlayerCard(int playerPosition, int playerType) {
        Database.getDaoSession().clear();
        QueryBuilder<PlayerCardBean> qb = Database.getPlayerCardDao().queryBuilder();
        List<PlayerCardBean> list = qb.where(PlayerCardDao.Properties.playerPosition.eq(playerPosition),
                PlayerCardDao.Properties.playerType.eq(playerType)).orderAsc(PlayerCardDao.Properties.number).build().list();

        List<Integer> result = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (PlayerCardBean p : list) {
                result.add(p.getCardKey());
            }
        }
        return result;
    }

    /**
     * Returns all cards of one type across every player position, ordered by number.
     */
    public static List<PlayerCardBean> findPlayerCard(int playerType) {
        Database.getDaoSession().clear();
        QueryBuilder<PlayerCardBean> qb = Database.getPlayerCardDao().queryBuilder();
        return qb.where(PlayerCardDao.Properties.playerType.eq(playerType)).orderAsc(PlayerCardDao.Properties.number).build().list();
    }

    /**
     * Sums the money value of each bank card at the given position. For example, bank cards whose
     * definitions carry values 1, 3 and 5 give 9, and a player with no bank cards gives 0.
     */
    public static int findTotalMoneyValue(int playerPosition) {
        Database.getDaoSession().clear();
        QueryBuilder<PlayerCardBean> qb = Database.getPlayerCardDao().queryBuilder();
        int total = 0;
        List<PlayerCardBean> playerCards = qb.where(PlayerCardDao.Properties.playerPosition.eq(playerPosition),
                PlayerCardDao.Properties.playerType.eq(Constant.PLAYER_CARD_TYPE_BANK)).build().list();
        if (playerCards != null) {
            for (PlayerCardBean pcb : playerCards) {
                // The money value lives on the card's CardBean definition, which is looked up by
                // key; a key without a definition adds nothing to the total.
                CardBean cb = CardService.findCard(pcb.getCardKey());
                if (cb != null) {
                    total += cb.getCardTypeBean().getMoneyValue();
                    log.info("findTotalMoneyValue MoneyValue " + cb.getCardTypeBean().getMoneyValue() + " total " + total);
                }
            }
            playerCards.clear();
        }
        return total;
    }

    /**
     * Runs the same query as findLastPlayerCard: the row with the highest number for this position
     * and type, or null.
     */
    public static PlayerCardBean findPlayerCardLastIndexNumber(int playerPosition, int playerType) {
        Database.getDaoSession().clear();
        QueryBuilder<PlayerCardBean> qb = Database.getPlayerCardDao().queryBuilder();
        return qb.where(PlayerCardDao.Properties.playerPosition.eq(playerPosition),
                PlayerCardDao.Properties.playerType.eq(playerType)).orderDesc(PlayerCardDao.Properties.number).limit(1).build().unique();
    }

    /**
     * The where value is a "?" placeholder that setParameter fills at index 0 before the query
     * runs; unique() requires that at most one row across all players carries this key.
     */
    public static PlayerCardBean findPlayerCardByKey(int key) {
        Database.getDaoSession().clear();
        QueryBuilder<PlayerCardBean> qb = Database.getPlayerCardDao().queryBuilder();
        Query<PlayerCardBean> query = qb.where(PlayerCardDao.Properties.cardKey.eq("?")).build();
        query.setParameter(0, key);
        return query.unique();
    }

    /**
     * Returns every card at the position, of any type, with no ordering applied.
     */
    public static List<PlayerCardBean> findPlayerCardByPlayerPosition(int playerPosition) {
        Database.getDaoSession().clear();
        QueryBuilder<PlayerCardBean> qb = Database.getPlayerCardDao().queryBuilder();
        Query<PlayerCardBean> query = qb.where(PlayerCardDao.Properties.playerPosition.eq("?")).build();
        query.setParameter(0, playerPosition);
        return query.list();
    }

    /**
     * Parameter 0 is the number and parameter 1 is the playerType, matching the order of the
     * conditions; any player position matches.
     */
    public static PlayerCardBean findPlayerCardByNumberAndType(int indexNumber, int playerType) {
        Database.getDaoSession().clear();
        QueryBuilder<PlayerCardBean> qb = Database.getPlayerCardDao().queryBuilder();
        Query<PlayerCardBean> query = qb.where(PlayerCardDao.Properties.number.eq("?"),
                PlayerCardDao.Properties.playerType.eq("?")).build();
        query.setParameter(0, indexNumber);
        query.setParameter(1, playerType);
        return query.unique();
    }

    /**
     * Parameters are bound in the order of the four conditions: position, playerType, cardType,
     * cardTypeKey.
     */
    public static List<PlayerCardBean> findPlayerCardByTypeAndTypeKey(int playerPosition, int playerType, int cardType, int cardTypeKey) {
        Database.getDaoSession().clear();
        QueryBuilder<PlayerCardBean> qb = Database.getPlayerCardDao().queryBuilder();
        Query<PlayerCardBean> query = qb.where(PlayerCardDao.Properties.playerPosition.eq("?"),
                PlayerCardDao.Properties.playerType.eq("?"),
                PlayerCardDao.Properties.cardType.eq("?"),
                PlayerCardDao.Properties.cardTypeKey.eq("?")).build();
        query.setParameter(0, playerPosition);
        query.setParameter(1, playerType);
        query.setParameter(2, cardType);
        query.setParameter(3, cardTypeKey);
        return query.list();
    }

    /**
     * Returns the player's property cards ordered by propertyPosition, so the cards of one group
     * come out next to each other.
     */
    public static List<PlayerCardBean> findProperties(int playerPosition) {
        Database.getDaoSession().clear();
        QueryBuilder<PlayerCardBean> qb = Database.getPlayerCardDao().queryBuilder();
        Query<PlayerCardBean> query = qb.where(PlayerCardDao.Properties.playerPosition.eq("?"),
                PlayerCardDao.Properties.playerType.eq("?")).orderAsc(PlayerCardDao.Properties.propertyPosition).build();
        query.setParameter(0, playerPosition);
        query.setParameter(1, Constant.PLAYER_CARD_TYPE_PROPERTY);
        return query.list();
    }

    /**
     * Returns the property cards of one group, ordered by number.
     */
    public static List<PlayerCardBean> findPropertyByPropertyPosition(int playerPosition, int propertyPosition) {
        Database.getDaoSession().clear();
        QueryBuilder<PlayerCardBean> qb = Database.getPlayerCardDao().queryBuilder();
        Query<PlayerCardBean> query = qb.where(PlayerCardDao.Properties.playerPosition.eq("?"),
                PlayerCardDao.Properties.playerType.eq("?"), PlayerCardDao.Properties.propertyPosition.eq("?"))
                .orderAsc(PlayerCardDao.Properties.number)
                .build();
        query.setParameter(0, playerPosition);
        query.setParameter(1, Constant.PLAYER_CARD_TYPE_PROPERTY);
        query.setParameter(2, propertyPosition);
        return query.list();
    }

    /**
     * A group is a full set when its card count, leaving out the keys in houseOrHotelKeys, reaches
     * the set size for the group's rent type. For example, a set size of 3 with 3 counted cards
     * gives true and with 2 gives false. An empty group, a missing card definition or a rent type
     * key of 0 leave totalFullSet at 0, which gives false.
     */
    public static boolean findPropertyIsFullSet(int playerPosition, int propertyPosition) {
        boolean isFullSet = false;
        Database.getDaoSession().clear();
        QueryBuilder<PlayerCardBean> qb = Database.getPlayerCardDao().queryBuilder();
        List<Integer> houseOrHotelKeys = new ArrayList<>();
        houseOrHotelKeys.add(42);
        houseOrHotelKeys.add(43);
        houseOrHotelKeys.add(44);
        houseOrHotelKeys.add(51);
        houseOrHotelKeys.add(52);
        // notIn removes the listed card keys from the count, so only the remaining cards in the
        // group are compared against the set size.
        Query<PlayerCardBean> query = qb.where(PlayerCardDao.Properties.playerPosition.eq("?"),
                PlayerCardDao.Properties.playerType.eq("?"), PlayerCardDao.Properties.propertyPosition.eq("?"), PlayerCardDao.Properties.cardKey.notIn(houseOrHotelKeys))
                .orderAsc(PlayerCardDao.Properties.number)
                .build();
        query.setParameter(0, playerPosition);
        query.setParameter(1, Constant.PLAYER_CARD_TYPE_PROPERTY);
        query.setParameter(2, propertyPosition);
        List<PlayerCardBean> playerCards = query.list();
        if (playerCards != null && playerCards.size() > 0) {
            int totalFullSet = 0;
            PlayerCardBean bean = null;
            // The loop picks one card of the group and clones it; that card's definition decides
            // the rent type for the whole group.
            for (PlayerCardBean b : playerCards) {
                if (!(b.getCardKey() == 105)
                        || !(b.getCardKey() == 106)) {
                    bean = (PlayerCardBean) b.clone();
                    break;
                }
            }

            if (bean != null) {
                CardBean cb = CardService.findCard(bean.getCardKey());
                if (cb != null) {
                    if (cb.getCardTypeBean() != null) {
                        int rentTypeKey = 0;
                        // For a wildcard, the rent type comes from the property type stored in its
                        // cardSelectedKey rather than from the wildcard's own type, and it stays 0
                        // if that property type is not found.
                        if (bean.getCardType() == Constant.CARD_TYPE_PROPERTY_WILDCARD) {
                            CardTypeBean selectedPropertyType = CardTypeService.findCardType(bean.getCardSelectedKey(), Constant.CARD_TYPE_PROPERTY);
                            if (selectedPropertyType != null) {
                                rentTypeKey = selectedPropertyType.getRentTypeKey();
                            }
                        } else {
                            rentTypeKey = cb.getCardTypeBean().getRentTypeKey();
                        }
                        log.info("Key " + bean.getCardKey() + " rentTypeKey " + rentTypeKey);
                        if (rentTypeKey != 0) {
                            totalFullSet = RentPropertySetService.findTotalRentPropertySet(rentTypeKey);
                        }
                    }
                }
            }
            log.info("cardBean.size() " + playerCards.size() + " totalFullSet " + totalFullSet);
            // The totalFullSet > 0 guard stops a group whose set size is unknown from counting as
            // full.
            if (totalFullSet > 0 && playerCards.size() >= totalFullSet) {
                isFullSet = true;
            }
        }
        log.info("isFullSet " + isFullSet);
        return isFullSet;
    }

    /**
     * Computes the rent for one property group: the full-set rent when the group is full,
     * otherwise the rent for its card count, with 3 added for a house and 4 for a hotel on a full
     * set. Returns 0 for an empty group or when no rent row is found.
     */
    public static int findPropertyRentCharge(int playerPosition, int propertyPosition) {
        int totalCharge = 0;
        boolean isFullSet = false;
        Database.getDaoSession().clear();
        QueryBuilder<PlayerCardBean> qb = Database.getPlayerCardDao().queryBuilder();
        List<Integer> houseOrHotelKeys = new ArrayList<>();
        houseOrHotelKeys.add(42);
        houseOrHotelKeys.add(43);
        houseOrHotelKeys.add(44);
        houseOrHotelKeys.add(51);
        houseOrHotelKeys.add(52);
        // Uses the same filtered query as findPropertyIsFullSet, so cards under the listed keys do
        // not count toward the group size.
        Query<PlayerCardBean> query = qb.where(PlayerCardDao.Properties.playerPosition.eq("?"),
                PlayerCardDao.Properties.playerType.eq("?"), PlayerCardDao.Properties.propertyPosition.eq("?"), PlayerCardDao.Properties.cardKey.notIn(houseOrHotelKeys))
                .orderAsc(PlayerCardDao.Properties.number)
                .build();
        query.setParameter(0, playerPosition);
        query.setParameter(1, Constant.PLAYER_CARD_TYPE_PROPERTY);
        query.setParameter(2, propertyPosition);
        List<PlayerCardBean> playerCards = query.list();
        if (playerCards != null && playerCards.size() > 0) {
            int totalFullSet = 0;
            PlayerCardBean bean = null;
            for (PlayerCardBean b : playerCards) {
                if (!(b.getCardKey() == 105)
                        || !(b.getCardKey() == 106)) {
                    bean = (PlayerCardBean) b.clone();
                    break;
                }
            }

            // Declared outside the lookup branch because both rent lookups below need it after the
            // set-size step.
            int rentTypeKey = 0;

            if (bean != null) {
                CardBean cb = CardService.findCard(bean.getCardKey());
                if (cb != null) {
                    if (cb.getCardTypeBean() != null) {
                        if (bean.getCardType() == Constant.CARD_TYPE_PROPERTY_WILDCARD) {
                            CardTypeBean selectedPropertyType = CardTypeService.findCardType(bean.getCardSelectedKey(), Constant.CARD_TYPE_PROPERTY);
                            if (selectedPropertyType != null) {
                                rentTypeKey = selectedPropertyType.getRentTypeKey();
                            }
                        } else {
                            rentTypeKey = cb.getCardTypeBean().getRentTypeKey();
                        }
                        log.info("Key " + bean.getCardKey() + " rentTypeKey " + rentTypeKey);
                        if (rentTypeKey != 0) {
                            totalFullSet = RentPropertySetService.findTotalRentPropertySet(rentTypeKey);
                        }
                    }
                }
            }
            log.info("cardBean.size() " + playerCards.size() + " totalFullSet " + totalFullSet);
            // There is no totalFullSet > 0 test here, so when the set size stays 0 the condition
            // size >= 0 holds and any non-empty group takes the full-set branch with rentTypeKey
            // as found.
            if (playerCards.size() >= totalFullSet) {
                isFullSet = true;
            }
            RentPropertySetBean rentPropertySet;
            if (isFullSet) {
                rentPropertySet = RentPropertySetService.findFullRentPropertySet(rentTypeKey);
            } else {
                // The non-full lookup is keyed by rent type and the number of counted cards. For
                // example, 2 cards of a type whose set size is 3 take the rent row for 2 cards.
                rentPropertySet = RentPropertySetService.findRentPropertySet(rentTypeKey, playerCards.size());
            }
            if (rentPropertySet != null) {
                totalCharge = rentPropertySet.getMoneyValue();
            }

            // The extras apply only to a full set, and both can be added: a full-set rent of 8
            // with a house and a hotel gives 8 + 3 + 4 = 15.
            if (isFullSet) {
                boolean isHouse = findPropertyWithHouse(playerPosition, propertyPosition);
                if (isHouse) {
                    totalCharge += 3;
                }

                boolean isHotel = findPropertyWithHotel(playerPosition, propertyPosition);
                if (isHotel) {
                    totalCharge += 4;
                }
            }

        }
        log.info("totalCharge " + totalCharge);
        return totalCharge;
    }

    /**
     * Counts each group at most once rather than once per card. The rows come sorted by
     * propertyPosition, so a group's cards are adjacent and the full-set test runs only when the
     * position changes. For example, positions 0, 0, 1, 2, 2 run three checks.
     */
    public static int countFullSetProperties(int playerPosition) {
        int totalFullSet = 0;
        List<PlayerCardBean> playerCards = findListOfPropertyPosition(playerPosition);
        if (playerCards != null && playerCards.size() > 0) {
            // Starts at -1 so that the first row triggers a check, unless that row's position is
            // also -1.
            int propPosition = -1;
            for (PlayerCardBean b : playerCards) {
                if (propPosition != b.getPropertyPosition()) {
                    if (findPropertyIsFullSet(b.getPlayerPosition(), b.getPropertyPosition())) {
                        totalFullSet++;
                    }
                    propPosition = b.getPropertyPosition();
                }
            }
        }
        log.info("totalFullSet " + totalFullSet);
        return totalFullSet;
    }

    /**
     * Returns true when the group holds at least one property-type row with cardType
     * CARD_TYPE_ACTION and cardTypeKey 6.
     */
    private static boolean findPropertyWithHouse(int playerPosition, int propertyPosition) {
        boolean isHouse = false;
        Database.getDaoSession().clear();
        QueryBuilder<PlayerCardBean> qb = Database.getPlayerCardDao().queryBuilder();
        Query<PlayerCardBean> query = qb.where(PlayerCardDao.Properties.playerPosition.eq("?"),
                PlayerCardDao.Properties.playerType.eq("?"),
                PlayerCardDao.Properties.propertyPosition.eq("?"),
                PlayerCardDao.Properties.cardType.eq("?"),
                PlayerCardDao.Properties.cardTypeKey.eq("?"))
                .orderAsc(PlayerCardDao.Properties.number)
                .build();
        // Parameters follow the order of the conditions: position, property player type, group
        // position, card type, card type key.
        query.setParameter(0, playerPosition);
        query.setParameter(1, Constant.PLAYER_CARD_TYPE_PROPERTY);
        query.setParameter(2, propertyPosition);
        query.setParameter(3, Constant.CARD_TYPE_ACTION);
        query.setParameter(4, 6);
        List<PlayerCardBean> playerCards = query.list();
        if (playerCards != null && playerCards.size() > 0) {
            isHouse = true;
        }
        log.info("isHouse " + isHouse);
        return isHouse;
    }

    /**
     * Lists the positions of groups that are not full sets. Each card is tested on its own, so a
     * position appears once per card in its group; for example, a non-full group of two cards adds
     * its position twice.
     */
    public static List<Integer> findNotFullPropertyPosition(int playerPosition) {
        List<PlayerCardBean> playerCards = findListOfPropertyPosition(playerPosition);
        List<Integer> resultList = new ArrayList<>();
        if (playerCards != null && playerCards.size() > 0) {
            for (PlayerCardBean b : playerCards) {
                if (!findPropertyIsFullSet(b.getPlayerPosition(), b.getPropertyPosition())) {
                    resultList.add(b.getPropertyPosition());
                }
            }
        }

        log.info("findNotFullPropertyPosition resultList " + resultList.size());
        return resultList;
    }

    /**
     * Applies the same per-card test as findNotFullPropertyPosition and also drops
     * removePropPosition from the result, even when that group is not full.
     */
    public static List<Integer> findNotFullPropertyPositionExcept(int playerPosition, int removePropPosition) {
        List<PlayerCardBean> playerCards = findListOfPropertyPosition(playerPosition);
        List<Integer> resultList = new ArrayList<>();
        if (playerCards != null && playerCards.size() > 0) {
            for (PlayerCardBean b : playerCards) {
                if (!findPropertyIsFullSet(b.getPlayerPosition(), b.getPropertyPosition())
                        && removePropPosition != b.getPropertyPosition()) {
                    resultList.add(b.getPropertyPosition());
                }
            }
        }

        log.info("findNotFullPropertyPosition resultList " + resultList.size());
        return resultList;
    }

    /**
     * Works in two passes. The first keeps cloned cards of full-set groups, taken from the rows
     * that findListOfPropertyPositionWithoutRailRoadAndUtility keeps; the second keeps the
     * positions of those groups that have no house row. Positions repeat once per card, as in the
     * other list methods.
     */
    public static List<Integer> findFullPropertyPositionWithoutHouse(int playerPosition) {
        // This helper returns null when the player has no property cards, and the null check below
        // covers that case.
        List<PlayerCardBean> playerCards = findListOfPropertyPositionWithoutRailRoadAndUtility(playerPosition);
        List<PlayerCardBean> fullSetList = new ArrayList<>();
        List<Integer> resultList = new ArrayList<>();
        if (playerCards != null && playerCards.size() > 0) {
            for (PlayerCardBean b : playerCards) {
                if (findPropertyIsFullSet(b.getPlayerPosition(), b.getPropertyPosition())) {
                    fullSetList.add((PlayerCardBean) b.clone());
                }
            }
        }
        if (fullSetList.size() > 0) {
            for (PlayerCardBean b : fullSetList) {
                if (!findPropertyWithHouse(b.getPlayerPosition(), b.getPropertyPosition())) {
                    resultList.add(b.getPropertyPosition());
                }
            }
        }
        log.info("findFullPropertyPositionWithoutHouse resultList " + resultList.size());
        return resultList;
    }

    /**
     * Works like findPropertyWithHouse but matches cardTypeKey 9 instead of 6.
     */
    private static boolean findPropertyWithHotel(int playerPosition, int propertyPosition) {
        boolean isHotel = false;
        Database.getDaoSession().clear();
        QueryBuilder<PlayerCardBean> qb = Database.getPlayerCardDao().queryBuilder();
        Query<PlayerCardBean> query = qb.where(PlayerCardDao.Properties.playerPosition.eq("?"),
                PlayerCardDao.Properties.playerType.eq("?"),
                PlayerCardDao.Properties.propertyPosition.eq("?"),
                PlayerCardDao.Properties.cardType.eq("?"),
                PlayerCardDao.Properties.cardTypeKey.eq("?"))
                .orderAsc(PlayerCardDao.Properties.number)
                .build();
        query.setParameter(0, playerPosition);
        query.setParameter(1, Constant.PLAYER_CARD_TYPE_PROPERTY);
        query.setParameter(2, propertyPosition);
        query.setParameter(3, Constant.CARD_TYPE_ACTION);
        query.setParameter(4, 9);
        List<PlayerCardBean> playerCards = query.list();
        if (playerCards != null && playerCards.size() > 0) {
            isHotel = true;
        }
        log.info("isHotel " + isHotel);
        return isHotel;
    }

    /**
     * Returns the positions of full-set groups that have a house row and no hotel row; a group
     * with both, or with neither, is left out.
     */
    public static List<Integer> findFullPropertyPositionWithoutHotel(int playerPosition) {
        List<PlayerCardBean> playerCards = findListOfPropertyPositionWithoutRailRoadAndUtility(playerPosition);
        List<PlayerCardBean> fullSetList = new ArrayList<>();
        List<Integer> resultList = new ArrayList<>();
        if (playerCards != null && playerCards.size() > 0) {
            for (PlayerCardBean b : playerCards) {
                if (findPropertyIsFullSet(b.getPlayerPosition(), b.getPropertyPosition())) {
                    fullSetList.add((PlayerCardBean) b.clone());
                }
            }
        }
        if (fullSetList.size() > 0) {
            for (PlayerCardBean b : fullSetList) {
                if (findPropertyWithHouse(b.getPlayerPosition(), b.getPropertyPosition())
                        && !findPropertyWithHotel(b.getPlayerPosition(), b.getPropertyPosition())) {
                    resultList.add(b.getPropertyPosition());
                }
            }
        }
        log.info("findFullPropertyPositionWithoutHotel resultList " + resultList.size());
        return resultList;
    }

    /**
     * Returns copies of the player's property cards, skipping those whose cardSelectedKey is 5 or
     * 6. It returns null, not an empty list, when the player has no property cards at all.
     */
    private static List<PlayerCardBean> findListOfPropertyPositionWithoutRailRoadAndUtility(int playerPosition) {
        List<PlayerCardBean> result = null;
        List<PlayerCardBean> playerCards = findListOfPropertyPosition(playerPosition);
        if (playerCards != null && playerCards.size() > 0) {
            result = new ArrayList<>();
            log.info("WithoutRailRoadAndUtility cardBean.size() " + playerCards.size());
            for (PlayerCardBean b : playerCards) {
                log.info("WithoutRailRoadAndUtility SelectedKey " + b.getCardSelectedKey());
                if (b.getCardSelectedKey() >= 5 && b.getCardSelectedKey() <= 6) {
                    continue;
                } else {
                    log.info("WithoutRailRoadAndUtility add SelectedKey " + b.getCardSelectedKey());
                    result.add((PlayerCardBean) b.clone());
                }
            }
            log.info("WithoutRailRoadAndUtility result.size() " + result.size());
        }
        return result;
    }

    /**
     * Returns the positions of full-set groups, one entry per card of each full group, in
     * propertyPosition order.
     */
    public static List<Integer> findFullPropertyPosition(int playerPosition) {
        List<PlayerCardBean> playerCards = findListOfPropertyPosition(playerPosition);
        List<Integer> fullSetList = new ArrayList<>();
        if (playerCards != null && playerCards.size() > 0) {
            for (PlayerCardBean b : playerCards) {
                if (findPropertyIsFullSet(b.getPlayerPosition(), b.getPropertyPosition())) {
                    fullSetList.add(b.getPropertyPosition());
                }
            }
        }

        log.info("findFullPropertyPositionWithoutHotel resultList " + fullSetList.size());
        return fullSetList;
    }

    /**
     * Builds a raw condition that is appended to the deep query, with the position and the
     * property player type bound as string arguments. The ORDER BY on propertyPosition is what
     * lets countFullSetProperties treat adjacent rows as one group.
     */
    public static List<PlayerCardBean> findListOfPropertyPosition(int playerPosition) {
        Database.getDaoSession().clear();
        StringBuilder condition = new StringBuilder();
        condition.append(" WHERE ").append(PlayerCardDao.Properties.playerPosition.columnName).append(" = ?");
        condition.append(" AND ").append(PlayerCardDao.Properties.playerType.columnName).append(" = ?");
        condition.append(" ORDER BY ").append(PlayerCardDao.Properties.propertyPosition.columnName);
        String cond = condition.toString();
        condition.delete(0, condition.length());

        String[] array = {String.valueOf(playerPosition), String.valueOf(Constant.PLAYER_CARD_TYPE_PROPERTY)};
        return Database.getPlayerCardDao().queryDeep(cond, array);
    }

    /**
     * Returns the highest propertyPosition among the player's property cards, or -1 when there are
     * none; because of DESC LIMIT 1 the loop sees at most one row.
     */
    public static int findLastPropertyPosition(int playerPosition) {
        int lastPropertyPosition = -1;
        Database.getDaoSession().clear();
        StringBuilder condition = new StringBuilder();
        condition.append(" WHERE ").append(PlayerCardDao.Properties.playerPosition.columnName).append(" = ?");
        condition.append(" AND ").append(PlayerCardDao.Properties.playerType.columnName).append(" = ?");
        condition.append(" ORDER BY ").append(PlayerCardDao.Properties.propertyPosition.columnName).append(" DESC LIMIT 1");

        String[] array = {String.valueOf(playerPosition), String.valueOf(Constant.PLAYER_CARD_TYPE_PROPERTY)};
        List<PlayerCardBean> playerCards = Database.getPlayerCardDao().queryDeep(condition.toString(), array);
        condition.delete(0, condition.length());
        if (playerCards != null && playerCards.size() > 0) {
            for (PlayerCardBean b : playerCards) {
                lastPropertyPosition = b.getPropertyPosition();
            }
        }
        log.info("lastPropertyPosition " + lastPropertyPosition);
        return lastPropertyPosition;
    }

    /**
     * Returns the positions of the property cards whose cardSelectedKey equals selectedKey, one
     * entry per matching card, in propertyPosition order. It returns null rather than an empty
     * list when nothing matches, so callers must check for null.
     */
    public static List<Integer> findPropertyPosition(int playerPosition, int selectedKey) {
        List<Integer> propertyPosition = null;
        Database.getDaoSession().clear();
        StringBuilder condition = new StringBuilder();
        condition.append(" WHERE ").append(PlayerCardDao.Properties.playerPosition.columnName).append(" = ?");
        condition.append(" AND ").append(PlayerCardDao.Properties.playerType.columnName).append(" = ?");
        condition.append(" AND ").append(PlayerCardDao.Properties.cardSelectedKey.columnName).append(" = ?");
        condition.append(" ORDER BY ").append(PlayerCardDao.Properties.propertyPosition.columnName);

        String[] array = {String.valueOf(playerPosition), String.valueOf(Constant.PLAYER_CARD_TYPE_PROPERTY), String.valueOf(selectedKey)};

        List<PlayerCardBean> playerCards = Database.getPlayerCardDao().queryDeep(condition.toString(), array);
        condition.delete(0, condition.length());
        if (playerCards != null && playerCards.size() > 0) {
            log.info("selectedKey " + selectedKey + " cardBean.size() " + playerCards.size());
            propertyPosition = new ArrayList<>();
            for (PlayerCardBean b : playerCards) {
                log.info("Key " + b.getCardKey() + " SelectedKey " + b.getCardSelectedKey() + " propertyPosition " + b.getPropertyPosition());
                propertyPosition.add(b.getPropertyPosition());
            }
        }
        if (propertyPosition != null) {
            log.info("propertyPosition.size() " + propertyPosition.size());
        } else {
            log.info("propertyPosition null");
        }
        return propertyPosition;
    }
}
