/*
 * Holds one type entry made of an int id and two strings, a text and a description, with plain get
 * and set methods that store values as given.
 */
package com.renvevik.android.entry;

public class DrawType {

    private int ID;
    private String TYPE_TEXT;
    private String TYPE_DES;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getTYPE_TEXT() {
        return TYPE_TEXT;
    }

    public void setTYPE_TEXT(String TYPE_TEXT) {
        this.TYPE_TEXT = TYPE_TEXT;
    }

    public String getTYPE_DES() {
        return TYPE_DES;
    }

    public void setTYPE_DES(String TYPE_DES) {
        this.TYPE_DES = TYPE_DES;
    }
}
