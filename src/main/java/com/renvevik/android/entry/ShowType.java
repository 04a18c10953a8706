/*
 * Pairs an int type ID with its name string. ShowInfo carries the same pair as SHOW_TYPE and
 * SHOW_TYPE_NAME without referring to this class.
 */
package com.renvevik.android.entry;

/**
 * ClassName:ShowType
 */
public class ShowType {
    /**
     * 秀秀类型id
     */
    private int ID;
    /**
     * 秀秀类型名称
     */
    private String SHOW_TYPE_NAME;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getSHOW_TYPE_NAME() {
        return SHOW_TYPE_NAME;
    }

    public void setSHOW_TYPE_NAME(String SHOW_TYPE_NAME) {
        this.SHOW_TYPE_NAME = SHOW_TYPE_NAME;
    }
}
