/*
 * Holds one record made of an int id, four strings and two lists, one of DianXMenu entries and one
 * of DianXPage entries, and inherits from ErrorCode. Every field has a plain get and set pair with
 * no checks, so any string or list reads null, and the id reads 0, until its setter runs.
 */
package com.renvevik.android.entry;

import java.util.List;

public class DianX  extends ErrorCode{
    private int BOOK_ID;
    private String BOOK_NAME;
    private String BOOK_IMAGE;
    private String ONLINE_BASE;
    private String BOOK_DESCRIPTION;
    /**
     * The setter stores the caller's list reference, not a copy, so later changes to that list
     * show through getMENU; PAGES works the same way.
     */
    private List<DianXMenu> MENU;
    private List<DianXPage> PAGES;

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

    public String getONLINE_BASE() {
        return ONLINE_BASE;
    }

    public void setONLINE_BASE(String ONLINE_BASE) {
        this.ONLINE_BASE = ONLINE_BASE;
    }

    public String getBOOK_DESCRIPTION() {
        return BOOK_DESCRIPTION;
    }

    public void setBOOK_DESCRIPTION(String BOOK_DESCRIPTION) {
        this.BOOK_DESCRIPTION = BOOK_DESCRIPTION;
    }

    public List<DianXMenu> getMENU() {
        return MENU;
    }

    public void setMENU(List<DianXMenu> MENU) {
        this.MENU = MENU;
    }

    public List<DianXPage> getPAGES() {
        return PAGES;
    }

    public void setPAGES(List<DianXPage> PAGES) {
        this.PAGES = PAGES;
    }


}
