/*
 * Holds three ints: a rent type key, a total stored as totalPropSet, and a money value.
 * CardTypeBean keeps these beans both in a list and as a single field, and clones each one
 * whenever it is itself cloned. This plain Object.clone already yields a fully separate copy
 * because there are no reference fields. clear zeroes all three values.
 */
package com.prilato.cardsdeal.util.bean;

import java.io.Serializable;

public class RentPropertySetBean implements Serializable, Cloneable {
    private int rentTypeKey;
    private int totalPropSet;
    private int moneyValue;

    public RentPropertySetBean() {

    }

    public RentPropertySetBean(int rentTypeKey, int totalPropSet, int moneyValue) {
        this.rentTypeKey = rentTypeKey;
        this.totalPropSet = totalPropSet;
        this.moneyValue = moneyValue;
    }

    public int getRentTypeKey() {
        return rentTypeKey;
    }

    public void setRentTypeKey(int rentTypeKey) {
        this.rentTypeKey = rentTypeKey;
    }

    public int getTotalPropSet() {
        return totalPropSet;
    }

    public void setTotalPropSet(int totalPropSet) {
        this.totalPropSet = totalPropSet;
    }

    public int getMoneyValue() {
        return moneyValue;
    }

    public void setMoneyValue(int moneyValue) {
        this.moneyValue = moneyValue;
    }

    public void clear() {
        rentTypeKey = 0;
        totalPropSet = 0;
        moneyValue = 0;
    }

    @Override
    public Object clone() {
        RentPropertySetBean result = null;

        try {
            result = (RentPropertySetBean) super.clone();
        } catch (CloneNotSupportedException e) { /* should not happen */
            e.printStackTrace(System.err);
        }
        return result;
    }
}
