/*
 * Describes one textbook through six fields, including a DianXMenu list and a DianXPage list, and
 * extends ErrorCode. The list setters keep the caller's reference rather than copying it, and
 * toString is the only method with logic.
 */
package com.renvevik.android.entry;

import java.util.List;

/**
 * ClassName:SchoolBookBase 教材实体类
 */
public class SchoolBookBase extends ErrorCode{
    /**
     * 教材id
     */
    private int BOOK_ID;
    /**
     * 教材名称
     */
    private String BOOK_NAME;
    /**
     * 教材封面
     */
    private String BOOK_IMAGE;
    /**
     * html地址
     */
    private String ONLINE_BASE;
    /**
     * 目录
     */
    private List<DianXMenu> MENU;
    /**
     * 页面
     */
    private List<DianXPage> sPages;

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

    public List<DianXMenu> getMENU() {
        return MENU;
    }

    public void setMENU(List<DianXMenu> MENU) {
        this.MENU = MENU;
    }

    /**
     * The accessor pair for sPages is named getsPages and setsPages, keeping the lowercase s after
     * get and set.
     */
    public List<DianXPage> getsPages() {
        return sPages;
    }

    public void setsPages(List<DianXPage> sPages) {
        this.sPages = sPages;
    }

    @Override
    public String toString() {
        // Builds the text by string concatenation, so unset strings print as 'null' inside quotes
        // and the lists print through their own toString. Anything inherited from ErrorCode is
        // omitted. For example, BOOK_ID 5 with nothing else set gives SchoolBookBase{BOOK_ID=5,
        // BOOK_NAME='null', BOOK_IMAGE='null', ONLINE_BASE='null', MENU=null, sPages=null}.
        return "SchoolBookBase{" +
                "BOOK_ID=" + BOOK_ID +
                ", BOOK_NAME='" + BOOK_NAME + '\'' +
                ", BOOK_IMAGE='" + BOOK_IMAGE + '\'' +
                ", ONLINE_BASE='" + ONLINE_BASE + '\'' +
                ", MENU=" + MENU +
                ", sPages=" + sPages +
                '}';
    }
}
