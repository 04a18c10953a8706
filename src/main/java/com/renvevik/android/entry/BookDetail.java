/*
 * Carries one book record: an int id, seven Strings and a List of BookMenu entries, added to what
 * ErrorCode supplies. It can be built empty and filled through setters, or filled in one step by
 * the nine-argument constructor; both paths write the same fields. Because BookMenu is also
 * Serializable, the MENU list's elements can be written along with it.
 */
package com.renvevik.android.entry;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization writes the fields declared here, but ErrorCode's fields only if ErrorCode is
 * itself Serializable; with no serialVersionUID declared, any field change alters the computed
 * class version.
 */
public class BookDetail extends ErrorCode implements Serializable{
    private int BOOK_ID;
    private String BOOK_NAME;
    private String BOOK_IMAGE;
    private String DOWNLOAD_URL;
    private String S_NAME;
    private String P_NAME;
    private String G_NAME;
    private String BOOK_DESCRIPTION;
    private List<BookMenu> MENU;

    public BookDetail() {
    }

    /**
     * The s_NAME, p_NAME and g_NAME parameters differ in case from their fields, so those three
     * assignments need no this prefix; every other parameter has its field's exact name and must
     * use this.
     */
    public BookDetail(int BOOK_ID, String BOOK_NAME, String BOOK_IMAGE, String DOWNLOAD_URL, String s_NAME, String p_NAME, String g_NAME, String BOOK_DESCRIPTION, List<BookMenu> MENU) {
        this.BOOK_ID = BOOK_ID;
        this.BOOK_NAME = BOOK_NAME;
        this.BOOK_IMAGE = BOOK_IMAGE;
        this.DOWNLOAD_URL = DOWNLOAD_URL;
        S_NAME = s_NAME;
        P_NAME = p_NAME;
        G_NAME = g_NAME;
        this.BOOK_DESCRIPTION = BOOK_DESCRIPTION;
        this.MENU = MENU;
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

    public String getBOOK_DESCRIPTION() {
        return BOOK_DESCRIPTION;
    }

    public void setBOOK_DESCRIPTION(String BOOK_DESCRIPTION) {
        this.BOOK_DESCRIPTION = BOOK_DESCRIPTION;
    }

    public List<BookMenu> getMENU() {
        return MENU;
    }

    public void setMENU(List<BookMenu> MENU) {
        this.MENU = MENU;
    }

}
