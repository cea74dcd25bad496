/*
 * Holds a player's id, win and play counts, and the time of the last game. clone copies fields
 * through Object.clone, so the copy refers to the same Date object as the original. Calling
 * setTime on that Date changes both beans, while replacing it through setLastPlayed affects only
 * the bean it is called on. clear resets the counts to 0 and the id and date to null.
 */
package com.prilato.cardsdeal.util.bean;

import java.io.Serializable;
import java.util.Date;

public class PlayerInfoBean implements Serializable, Cloneable {
    private String playerId;
    private int numberOfWin;
    private int numberOfPlay;
    private Date lastPlayed;

    public PlayerInfoBean() {
    }

    /**
     * The Date is stored as given rather than copied, so later changes to the caller's Date object
     * show through getLastPlayed.
     */
    public PlayerInfoBean(String playerId, int numberOfWin, int numberOfPlay, Date lastPlayed) {
        this.playerId = playerId;
        this.numberOfWin = numberOfWin;
        this.numberOfPlay = numberOfPlay;
        this.lastPlayed = lastPlayed;
    }

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public int getNumberOfWin() {
        return numberOfWin;
    }

    public void setNumberOfWin(int numberOfWin) {
        this.numberOfWin = numberOfWin;
    }

    public int getNumberOfPlay() {
        return numberOfPlay;
    }

    public void setNumberOfPlay(int numberOfPlay) {
        this.numberOfPlay = numberOfPlay;
    }

    public Date getLastPlayed() {
        return lastPlayed;
    }

    public void setLastPlayed(Date lastPlayed) {
        this.lastPlayed = lastPlayed;
    }

    public void clear() {
        playerId = null;
        numberOfWin = 0;
        numberOfPlay = 0;
        lastPlayed = null;
    }

    @Override
    public Object clone() {
        PlayerInfoBean result = null;

        try {
            result = (PlayerInfoBean) super.clone();
        } catch (CloneNotSupportedException e) { /* should not happen */
            e.printStackTrace(System.err);
        }
        return result;
    }
}
