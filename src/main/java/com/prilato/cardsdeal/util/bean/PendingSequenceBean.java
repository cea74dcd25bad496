/*
 * Couples an integer sequence id with a player address string. clone is a plain field copy through
 * Object.clone, which is a full copy here because both fields are immutable values. clear brings
 * back the no-argument state of 0 and null.
 */
package com.prilato.cardsdeal.util.bean;

import java.io.Serializable;

public class PendingSequenceBean implements Serializable, Cloneable {
    private int seqId;
    private String playerAddress;

    public PendingSequenceBean() {
    }

    public PendingSequenceBean(int seqId, String playerAddress) {
        this.seqId = seqId;
        this.playerAddress = playerAddress;
    }

    public int getSeqId() {
        return seqId;
    }

    public void setSeqId(int seqId) {
        this.seqId = seqId;
    }

    public String getPlayerAddress() {
        return playerAddress;
    }

    public void setPlayerAddress(String playerAddress) {
        this.playerAddress = playerAddress;
    }

    public void clear() {
        seqId = 0;
        playerAddress = null;
    }

    @Override
    public Object clone() {
        PendingSequenceBean result = null;

        try {
            result = (PendingSequenceBean) super.clone();
        } catch (CloneNotSupportedException e) { /* should not happen */
            e.printStackTrace(System.err);
        }
        return result;
    }
}
