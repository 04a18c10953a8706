/*
 * Holds one entry of an int id and three strings, with plain get and set methods.
 */
package com.renvevik.android.entry;

public class ExtraRead {
    private int ID;
    /**
     * TYPE_ID is a String here, unlike the int id in this class, so comparing it with an int id
     * needs a parse or a string match.
     */
    private String TYPE_ID;
    private String HTML_URL;
    private String TITLE_TEXT;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getTYPE_ID() {
        return TYPE_ID;
    }

    public void setTYPE_ID(String TYPE_ID) {
        this.TYPE_ID = TYPE_ID;
    }

    public String getHTML_URL() {
        return HTML_URL;
    }

    public void setHTML_URL(String HTML_URL) {
        this.HTML_URL = HTML_URL;
    }

    public String getTITLE_TEXT() {
        return TITLE_TEXT;
    }

    public void setTITLE_TEXT(String TITLE_TEXT) {
        this.TITLE_TEXT = TITLE_TEXT;
    }

}
