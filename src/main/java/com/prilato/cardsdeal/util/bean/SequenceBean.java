package com.prilato.cardsdeal.util.bean;

import java.io.Serializable;

/**
 * A sync message stored under its sequence id. The message must be set before an insert, since
 * the DAO binds it as NOT NULL. Both fields are immutable values, so the shallow clone is a copy.
 */
public class SequenceBean implements Serializable, Cloneable {
    private int seqId;
    private String message;

    public SequenceBean() {
    }

    public SequenceBean(int seqId, String message) {
        this.seqId = seqId;
        this.message = message;
    }

    public int getSeqId() {
        return seqId;
    }

    public void setSeqId(int seqId) {
        this.seqId = seqId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Back to the no-arg state: id 0, message null.
     */
    public void clear() {
        seqId = 0;
        message = null;
    }

    @Override
    public Object clone() {
        SequenceBean result = null;

        try {
            result = (SequenceBean) super.clone();
        } catch (CloneNotSupportedException e) { /* should not happen */
            e.printStackTrace(System.err);
        }
        return result;
    }
}
