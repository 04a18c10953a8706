/*
 * Holds one entry with an int id, an int type and three strings for a title, a list image and an
 * HTML url, each behind an unchecked get and set pair.
 */
package com.renvevik.android.entry;

public class DrawContent {

    private int ID;
    /**
     * DRAW_TYPE is a bare int; nothing in this class ties it to a DrawType id, and it stays 0 if
     * never set.
     */
    private int DRAW_TYPE;
    private String DRAW_TITLE;
    private String DRAW_LIST_IMAGE;
    private String DRAW_HTML_URL;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getDRAW_TYPE() {
        return DRAW_TYPE;
    }

    public void setDRAW_TYPE(int DRAW_TYPE) {
        this.DRAW_TYPE = DRAW_TYPE;
    }

    public String getDRAW_TITLE() {
        return DRAW_TITLE;
    }

    public void setDRAW_TITLE(String DRAW_TITLE) {
        this.DRAW_TITLE = DRAW_TITLE;
    }

    public String getDRAW_LIST_IMAGE() {
        return DRAW_LIST_IMAGE;
    }

    public void setDRAW_LIST_IMAGE(String DRAW_LIST_IMAGE) {
        this.DRAW_LIST_IMAGE = DRAW_LIST_IMAGE;
    }

    public String getDRAW_HTML_URL() {
        return DRAW_HTML_URL;
    }

    public void setDRAW_HTML_URL(String DRAW_HTML_URL) {
        this.DRAW_HTML_URL = DRAW_HTML_URL;
    }
}
