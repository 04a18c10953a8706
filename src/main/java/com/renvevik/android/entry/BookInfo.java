/*
 * Holds a book summary in four ints, which default to 0, and six Strings, which default to null.
 * It shares the id, name, image, download-URL and three _NAME fields with BookDetail, but it has
 * no description or MENU list and does not extend ErrorCode. The only way to fill it is the empty
 * constructor followed by per-field setters.
 */
package com.renvevik.android.entry;

import java.io.Serializable;

/**
 * With no serialVersionUID declared, Java serialization computes one from the class shape, so
 * adding or removing a field makes earlier serialized instances unreadable.
 */
public class BookInfo implements Serializable {
    private int BOOK_RES_TYPE;
    private int BOOK_ENCH_TYPE;
    private int HORIZONAL;
    private int BOOK_ID;
    private String BOOK_NAME;
    private String BOOK_IMAGE;
    private String DOWNLOAD_URL;
    private String S_NAME;
    private String P_NAME;
    private String G_NAME;

    public BookInfo() {
    }

    public int getBOOK_RES_TYPE() {
        return BOOK_RES_TYPE;
    }

    public void setBOOK_RES_TYPE(int BOOK_RES_TYPE) {
        this.BOOK_RES_TYPE = BOOK_RES_TYPE;
    }

    public int getBOOK_ENCH_TYPE() {
        return BOOK_ENCH_TYPE;
    }

    public void setBOOK_ENCH_TYPE(int BOOK_ENCH_TYPE) {
        this.BOOK_ENCH_TYPE = BOOK_ENCH_TYPE;
    }

    public int getHORIZONAL() {
        return HORIZONAL;
    }

    public void setHORIZONAL(int HORIZONAL) {
        this.HORIZONAL = HORIZONAL;
    }

    public int getBOOK_ID() {
        return BOOK_ID;
    }

    public void setBOOK_ID(int BOOK_ID) {
        this.BOOK_ID = BOOK_ID;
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

    public String getDOWNLOAD_URL() {
        return DOWNLOAD_URL;
    }

    public void setDOWNLOAD_URL(String DOWNLOAD_URL) {
        this.DOWNLOAD_URL = DOWNLOAD_URL;
    }

    public String getS_NAME() {
        return S_NAME;
    }

    /**
     * Like the other _NAME setters, this assigns without this, because the parameter's lowercase
     * first letter keeps it from shadowing the field.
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
}
