/*
 * Pairs a string sequence code with a message string. Object.clone gives an independent copy
 * because both fields are immutable Strings, and clear sets both to null, the state a no-argument
 * instance starts in.
 */
package com.prilato.cardsdeal.util.bean;

import java.io.Serializable;

public class SequenceCodeBean implements Serializable, Cloneable {
    private String seqCode;
    private String message;

    public SequenceCodeBean() {
    }

    public SequenceCodeBean(String seqCode, String message) {
        this.seqCode = seqCode;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSeqCode() {
        return seqCode;
    }

    public void setSeqCode(String seqCode) {
        this.seqCode = seqCode;
    }

    public void clear() {
        seqCode = null;
        message = null;
    }

    @Override
    public Object clone() {
        SequenceCodeBean result = null;

        try {
            result = (SequenceCodeBean) super.clone();
        } catch (CloneNotSupportedException e) { /* should not happen */
            e.printStackTrace(System.err);
        }
        return result;
    }
}
