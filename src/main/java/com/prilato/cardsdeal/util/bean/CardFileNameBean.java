/*
 * Pairs an integer key with three file-name strings named fileName, mFileName and tFileName, and
 * provides a reset method and a copy method. clear sets the key to 0 and every name to null, which
 * is the same state the no-argument constructor leaves.
 */
package com.prilato.cardsdeal.util.bean;

import java.io.Serializable;

public class CardFileNameBean implements Serializable, Cloneable {
    private int key;
    private String fileName;
    private String mFileName;
    private String tFileName;

    public CardFileNameBean() {
    }

    public CardFileNameBean(int key, String fileName, String mFileName, String tFileName) {
        this.key = key;
        this.fileName = fileName;
        this.mFileName = mFileName;
        this.tFileName = tFileName;
    }

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getmFileName() {
        return mFileName;
    }

    public void setmFileName(String mFileName) {
        this.mFileName = mFileName;
    }

    public String gettFileName() {
        return tFileName;
    }

    public void settFileName(String tFileName) {
        this.tFileName = tFileName;
    }

    public void clear() {
        key = 0;
        fileName = null;
        mFileName = null;
        tFileName = null;
    }

    @Override
    public Object clone() {
        CardFileNameBean result = null;

        try {
            // A shallow copy is enough here: every field is an int or an immutable String, so the
            // copy and the original can share the name strings without affecting each other.
            result = (CardFileNameBean) super.clone();
        } catch (CloneNotSupportedException e) { /* should not happen */
            e.printStackTrace(System.err);
        }
        return result;
    }
}
