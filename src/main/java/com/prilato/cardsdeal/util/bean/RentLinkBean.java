/*
 * Links a key to a property key, both ints. clone gives a complete copy through Object.clone
 * because only primitives are held, and clear sets both back to 0, the same as the no-argument
 * constructor.
 */
package com.prilato.cardsdeal.util.bean;

import java.io.Serializable;

public class RentLinkBean implements Serializable, Cloneable {
    private int key;
    private int propertyKey;

    public RentLinkBean() {
    }

    public RentLinkBean(int key, int propertyKey) {
        this.key = key;
        this.propertyKey = propertyKey;
    }

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public int getPropertyKey() {
        return propertyKey;
    }

    public void setPropertyKey(int propertyKey) {
        this.propertyKey = propertyKey;
    }

    public void clear() {
        propertyKey = 0;
        key = 0;
    }

    @Override
    public Object clone() {
        RentLinkBean result = null;

        try {
            result = (RentLinkBean) super.clone();
        } catch (CloneNotSupportedException e) { /* should not happen */
            e.printStackTrace(System.err);
        }
        return result;
    }
}
