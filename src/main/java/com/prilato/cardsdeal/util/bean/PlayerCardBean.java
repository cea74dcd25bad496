/*
 * Records one card as it relates to a player: card key, player position and type, card type and
 * type key, a selected key, a number, a property position, a payment-by code, and the addresses of
 * the paying and paid players. Values go in through the eight-argument constructor or the setters
 * and come back out through getters, with no checks or derived values. clone makes a
 * field-by-field copy through Object.clone, which is complete because every field is an int or a
 * String. clear zeroes the ints and nulls both addresses.
 */
package com.prilato.cardsdeal.util.bean;

import java.io.Serializable;

public class PlayerCardBean implements Serializable, Cloneable {
    private int cardKey;
    private int playerPosition;
    private int playerType;
    private int cardType;
    private int cardTypeKey;
    private int cardSelectedKey;
    private int number;
    private int propertyPosition;
    private int paymentBy;
    private String payToPlayerAddress;
    private String payFromPlayerAddress;

    public PlayerCardBean() {
    }

    /**
     * Only the eight positional fields are set here. paymentBy starts at 0 and both payment
     * addresses start at null until their setters are called. Arguments are matched purely by
     * order, so swapping two int arguments still compiles but stores the values in each other's
     * fields.
     */
    public PlayerCardBean(
            int cardKey,
            int playerPosition,
            int playerType,
            int cardType,
            int cardTypeKey,
            int cardSelectedKey,
            int number,
            int propertyPosition
    ) {
        this.cardKey = cardKey;
        this.playerPosition = playerPosition;
        this.playerType = playerType;
        this.cardType = cardType;
        this.cardTypeKey = cardTypeKey;
        this.cardSelectedKey = cardSelectedKey;
        this.number = number;
        this.propertyPosition = propertyPosition;
    }

    public int getCardKey() {
        return cardKey;
    }

    public void setCardKey(int cardKey) {
        this.cardKey = cardKey;
    }

    public int getPlayerPosition() {
        return playerPosition;
    }

    public void setPlayerPosition(int playerPosition) {
        this.playerPosition = playerPosition;
    }

    public int getPlayerType() {
        return playerType;
    }

    public void setPlayerType(int playerType) {
        this.playerType = playerType;
    }

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public int getCardTypeKey() {
        return cardTypeKey;
    }

    public void setCardTypeKey(int cardTypeKey) {
        this.cardTypeKey = cardTypeKey;
    }

    public int getCardSelectedKey() {
        return cardSelectedKey;
    }

    public void setCardSelectedKey(int cardSelectedKey) {
        this.cardSelectedKey = cardSelectedKey;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getPaymentBy() {
        return paymentBy;
    }

    public void setPaymentBy(int paymentBy) {
        this.paymentBy = paymentBy;
    }

    public int getPropertyPosition() {
        return propertyPosition;
    }

    public void setPropertyPosition(int propertyPosition) {
        this.propertyPosition = propertyPosition;
    }

    public String getPayToPlayerAddress() {
        return payToPlayerAddress;
    }

    public void setPayToPlayerAddress(String payToPlayerAddress) {
        this.payToPlayerAddress = payToPlayerAddress;
    }

    public String getPayFromPlayerAddress() {
        return payFromPlayerAddress;
    }

    public void setPayFromPlayerAddress(String payFromPlayerAddress) {
        this.payFromPlayerAddress = payFromPlayerAddress;
    }

    /**
     * Resets all eleven fields, including the three the constructor never sets, so a cleared bean
     * is in the same state as a fresh no-argument one.
     */
    public void clear() {
        cardKey = 0;
        playerPosition = 0;
        playerType = 0;
        cardType = 0;
        cardTypeKey = 0;
        cardSelectedKey = 0;
        number = 0;
        propertyPosition = 0;
        paymentBy = 0;
        payToPlayerAddress = null;
        payFromPlayerAddress = null;
    }

    @Override
    public Object clone() {
        PlayerCardBean result = null;

        try {
            result = (PlayerCardBean) super.clone();
        } catch (CloneNotSupportedException e) { /* should not happen */
            e.printStackTrace(System.err);
        }
        return result;
    }
}
