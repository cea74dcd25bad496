/*
 * Describes a card type: its key, money value, name, a rent type key, a default key, and rent data
 * held as a list of RentPropertySetBean, a single RentPropertySetBean and an Integer-to-Integer
 * map. The two RentPropertySetBean fields have only private setters, which clone uses to attach
 * its copies. clone gives the copy its own list, its own rent beans and its own map. Because
 * CardBean.clone calls it, a cloned card ends up with type data fully separate from the original.
 * toString reports only key, moneyValue and cardName.
 */
package com.prilato.cardsdeal.util.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CardTypeBean implements Serializable, Cloneable {
    private int key;
    private int moneyValue;
    private String cardName;
    private int rentTypeKey;
    private int defaultKey;
    private List<RentPropertySetBean> rentPropertySetBeanList;
    private RentPropertySetBean rentPropertySetBean;
    private HashMap<Integer, Integer> rentWildcardTypeBeanList;

    public CardTypeBean() {
    }

    /**
     * rentPropertySetBeanList, rentPropertySetBean and rentWildcardTypeBeanList stay null after
     * this constructor. Only the map can be supplied afterwards, through its public setter.
     */
    public CardTypeBean(int key, int moneyValue, String cardName, int rentTypeKey, int defaultKey) {
        this.key = key;
        this.moneyValue = moneyValue;
        this.cardName = cardName;
        this.rentTypeKey = rentTypeKey;
        this.defaultKey = defaultKey;
    }

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public int getMoneyValue() {
        return moneyValue;
    }

    public void setMoneyValue(int moneyValue) {
        this.moneyValue = moneyValue;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public int getRentTypeKey() {
        return rentTypeKey;
    }

    public void setRentTypeKey(int rentTypeKey) {
        this.rentTypeKey = rentTypeKey;
    }

    public int getDefaultKey() {
        return defaultKey;
    }

    public void setDefaultKey(int defaultKey) {
        this.defaultKey = defaultKey;
    }

    private void setRentPropertySetBeanList(List<RentPropertySetBean> rentPropertySetBeanList) {
        this.rentPropertySetBeanList = rentPropertySetBeanList;
    }

    private void setRentPropertySetBean(RentPropertySetBean rentPropertySetBean) {
        this.rentPropertySetBean = rentPropertySetBean;
    }

    /**
     * The getter returns the live map rather than a copy, so a caller that changes it changes this
     * bean.
     */
    public HashMap<Integer, Integer> getRentWildcardTypeBeanList() {
        return rentWildcardTypeBeanList;
    }

    public void setRentWildcardTypeBeanList(HashMap<Integer, Integer> rentWildcardTypeBeanList) {
        this.rentWildcardTypeBeanList = rentWildcardTypeBeanList;
    }

    @Override
    public String toString() {
        StringBuilder resultSetString = new StringBuilder();
    
        resultSetString.append("key ")
                        .append(key)
                        .append(" moneyValue ")
                        .append(moneyValue)
                        .append(" cardName ")
                        .append(cardName)
                        ;
    
        String result = resultSetString.toString();
    
        resultSetString.delete(0, resultSetString.length());
    
        return result;
    }

    public void clear() {
        key = 0;
        moneyValue = 0;
        cardName = null;
        rentTypeKey = 0;
        defaultKey = 0;
        rentPropertySetBeanList = null;
        rentPropertySetBean = null;
        rentWildcardTypeBeanList = null;
    }

    @Override
    public Object clone() {
        CardTypeBean result = null;

        try {
            result = (CardTypeBean) super.clone();
            if(rentPropertySetBeanList != null) {
                // The new list is sized to the source so that adding each cloned element does not
                // resize it. For example, a source of 3 beans gives a new list with capacity 3
                // that ends up holding 3 independent copies.
                List<RentPropertySetBean> newRentPropertySetBeanList = new ArrayList<>(rentPropertySetBeanList.size());
                for(RentPropertySetBean rentPropertySetBean : rentPropertySetBeanList) {
                    newRentPropertySetBeanList.add((RentPropertySetBean) rentPropertySetBean.clone());
                }
                result.setRentPropertySetBeanList(newRentPropertySetBeanList);
            }
            if(rentPropertySetBean != null) {
                result.setRentPropertySetBean((RentPropertySetBean) rentPropertySetBean.clone());
            }
            if(rentWildcardTypeBeanList != null) {
                // A new HashMap with the same entries is enough because Integer keys and values
                // are immutable, so neither bean sees the other's later map edits.
                result.setRentWildcardTypeBeanList(new HashMap<>(rentWildcardTypeBeanList));
            }
        } catch (CloneNotSupportedException e) { /* should not happen */
            e.printStackTrace(System.err);
        }
        return result;
    }
}
