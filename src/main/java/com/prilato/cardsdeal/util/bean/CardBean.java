/*
 * Holds one card's numeric identifiers, its list position and an optional attached CardTypeBean,
 * and can be reset or copied. clone copies the int fields through Object.clone, then replaces the
 * shared CardTypeBean reference with that bean's own clone, so changing the copy's type details
 * leaves the original untouched. clear returns every field to the state a no-argument instance
 * starts in.
 */
package com.prilato.cardsdeal.util.bean;

import java.io.Serializable;

public class CardBean implements Serializable, Cloneable {
    private int key;
    private int type;
    private int typeCardKey;
    private CardTypeBean cardTypeBean;
    private int indexPosition;

    public CardBean() {
    }

    /**
     * indexPosition and cardTypeBean stay at 0 and null after this constructor and are filled in
     * later through their setters.
     */
    public CardBean(int key, int type, int typeCardKey) {
        this.key = key;
        this.type = type;
        this.typeCardKey = typeCardKey;
    }

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTypeCardKey() {
        return typeCardKey;
    }

    public void setTypeCardKey(int typeCardKey) {
        this.typeCardKey = typeCardKey;
    }

    public CardTypeBean getCardTypeBean() {
        return cardTypeBean;
    }

    public void setCardTypeBean(CardTypeBean cardTypeBean) {
        this.cardTypeBean = cardTypeBean;
    }

    public int getIndexPosition() {
        return indexPosition;
    }

    public void setIndexPosition(int indexPosition) {
        this.indexPosition = indexPosition;
    }

    public void clear() {
        key = 0;
        type = 0;
        typeCardKey = 0;
        cardTypeBean = null;
        indexPosition = 0;
    }

    @Override
    public Object clone() {
        CardBean result = null;

        try {
            result = (CardBean) super.clone();
            // The null check lets a card without a type be cloned. When a type is present it is
            // cloned as well, so the two cards do not share one CardTypeBean.
            if(cardTypeBean != null) {
                result.setCardTypeBean((CardTypeBean) cardTypeBean.clone());
            }
        } catch (CloneNotSupportedException e) { /* should not happen */
            e.printStackTrace(System.err);
        }
        return result;
    }
}
