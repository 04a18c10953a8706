/*
 * Pairs an int MENU_ID, which is 0 by default, with a String MENU_TITLE; being Serializable lets
 * BookDetail's MENU list be serialized together with its elements.
 */
package com.renvevik.android.entry;

public class BookMenu implements java.io.Serializable {
    private int MENU_ID;
    private String MENU_TITLE;

    public BookMenu() {
    }

    public int getMENU_ID() {
        return MENU_ID;
    }

    public void setMENU_ID(int MENU_ID) {
        this.MENU_ID = MENU_ID;
    }

    public String getMENU_TITLE() {
        return MENU_TITLE;
    }

    public void setMENU_TITLE(String MENU_TITLE) {
        this.MENU_TITLE = MENU_TITLE;
    }
}
