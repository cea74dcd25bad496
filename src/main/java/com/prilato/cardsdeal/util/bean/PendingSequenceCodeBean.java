/*
 * Couples a string sequence code with a player address string; it mirrors PendingSequenceBean
 * except that the sequence is identified by a String rather than an int. clone copies both
 * references through Object.clone, and the copy stays independent because String cannot be
 * changed. clear sets both fields to null, matching a new no-argument instance.
 */
package com.prilato.cardsdeal.util.bean;

import java.io.Serializable;

public class PendingSequenceCodeBean implements Serializable, Cloneable {
    private String seqCode;
    private String playerAddress;

    public PendingSequenceCodeBean() {
    }

    public PendingSequenceCodeBean(String seqCode, String playerAddress) {
        this.seqCode = seqCode;
        this.playerAddress = playerAddress;
    }

    public String getSeqCode() {
        return seqCode;
    }

    public void setSeqCode(String seqCode) {
        this.seqCode = seqCode;
    }

    public String getPlayerAddress() {
        return playerAddress;
    }

    public void setPlayerAddress(String playerAddress) {
        this.playerAddress = playerAddress;
    }

    public void clear() {
        seqCode = null;
        playerAddress = null;
    }

    @Override
    public Object clone() {
        PendingSequenceCodeBean result = null;

        try {
            result = (PendingSequenceCodeBean) super.clone();
        } catch (CloneNotSupportedException e) { /* should not happen */
            e.printStackTrace(System.err);
        }
        return result;
    }
}
