/*
 * Holds two ints, which default to 0, and a String title, all filled through setters after the
 * empty constructor. Unlike BookMenu, it adds MENU_PAGE_INDEX and is not Serializable;
 * ChannelCustomBookMenuBase keeps a list of these.
 */
package com.renvevik.android.entry;

public class ChannelCustomBookMenu {
    private int MENU_ID;
    private int MENU_PAGE_INDEX;
    private String MENU_TITLE;

    public ChannelCustomBookMenu() {
    }

    public int getMENU_ID() {
        return MENU_ID;
    }

    public void setMENU_ID(int MENU_ID) {
        this.MENU_ID = MENU_ID;
    }

    public int getMENU_PAGE_INDEX() {
        return MENU_PAGE_INDEX;
    }

    public void setMENU_PAGE_INDEX(int MENU_PAGE_INDEX) {
        this.MENU_PAGE_INDEX = MENU_PAGE_INDEX;
    }

    public String getMENU_TITLE() {
        return MENU_TITLE;
    }

    public void setMENU_TITLE(String MENU_TITLE) {
        this.MENU_TITLE = MENU_TITLE;
    }
}
