/*
 * Holds a book record together with a List of ChannelCustomBookMenu entries, added to what
 * ErrorCode supplies. Its fields match BookDetail's except that it has THIRD_BOOK_ID where
 * BookDetail has DOWNLOAD_URL, and it lists ChannelCustomBookMenu rather than BookMenu. It is not
 * Serializable, so it cannot be used wherever BookDetail is serialized.
 */
package com.renvevik.android.entry;

import java.util.List;

public class ChannelCustomBookMenuBase extends ErrorCode {
    private int BOOK_ID;
    private int THIRD_BOOK_ID;
    private String BOOK_NAME;
    private String BOOK_IMAGE;
    private String BOOK_DESCRIPTION;
    private String S_NAME;
    private String P_NAME;
    private String G_NAME;
    /**
     * MENU is null until setMENU runs; getMENU returns the stored list itself, so a caller that
     * changes the returned list changes this object's list too.
     */
    private List<ChannelCustomBookMenu> MENU;

    public ChannelCustomBookMenuBase() {
    }

    public int getBOOK_ID() {
        return BOOK_ID;
    }

    public void setBOOK_ID(int BOOK_ID) {
        this.BOOK_ID = BOOK_ID;
    }

    public int getTHIRD_BOOK_ID() {
        return THIRD_BOOK_ID;
    }

    public void setTHIRD_BOOK_ID(int THIRD_BOOK_ID) {
        this.THIRD_BOOK_ID = THIRD_BOOK_ID;
    }

    public String getBOOK_NAME() {
        return BOOK_NAME;
    }

    public void setBOOK_NAME(String BOOK_NAME) {
        this.BOOK_NAME = BOOK_NAME;
    }

    public String getBOOK_IMAGE() {
        return BOOK_IMAGE;
    }

    public void setBOOK_IMAGE(String BOOK_IMAGE) {
        this.BOOK_IMAGE = BOOK_IMAGE;
    }

    public String getBOOK_DESCRIPTION() {
        return BOOK_DESCRIPTION;
    }

    public void setBOOK_DESCRIPTION(String BOOK_DESCRIPTION) {
        this.BOOK_DESCRIPTION = BOOK_DESCRIPTION;
    }

    public String getS_NAME() {
        return S_NAME;
    }

    /**
     * The three _NAME setters assign without this, because each parameter's lowercase first letter
     * keeps it from shadowing the field.
     */
    public void setS_NAME(String s_NAME) {
        S_NAME = s_NAME;
    }

    public String getP_NAME() {
        return P_NAME;
    }

    public void setP_NAME(String p_NAME) {
        P_NAME = p_NAME;
    }

    public String getG_NAME() {
        return G_NAME;
    }

    public void setG_NAME(String g_NAME) {
        G_NAME = g_NAME;
    }

    public List<ChannelCustomBookMenu> getMENU() {
        return MENU;
    }

    public void setMENU(List<ChannelCustomBookMenu> MENU) {
        this.MENU = MENU;
    }
}
