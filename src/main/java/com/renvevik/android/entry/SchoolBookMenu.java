/*
 * Holds one menu entry: an ID, a title, a page image string and a page index, with plain accessors
 * and a toString that prints all four. Nothing ties MENU_PAGE_INDEX to any page list, so its range
 * is whatever the caller sets, and it is 0 by default.
 */
package com.renvevik.android.entry;

/**
 * ClassName:SchoolBookMenu
 */
public class SchoolBookMenu {
    /**
     * 目录id
     */
    private int MENU_ID;
    /**
     * 目录名称
     */
    private String MENU_TITLE;
    /**
     * 目录页的图片
     */
    private String MENU_PAGE_IMAGE;
    /**
     * 目录页的索引
     */
    private int MENU_PAGE_INDEX;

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

    public String getMENU_PAGE_IMAGE() {
        return MENU_PAGE_IMAGE;
    }

    public void setMENU_PAGE_IMAGE(String MENU_PAGE_IMAGE) {
        this.MENU_PAGE_IMAGE = MENU_PAGE_IMAGE;
    }

    public int getMENU_PAGE_INDEX() {
        return MENU_PAGE_INDEX;
    }

    public void setMENU_PAGE_INDEX(int MENU_PAGE_INDEX) {
        this.MENU_PAGE_INDEX = MENU_PAGE_INDEX;
    }

    @Override
    public String toString() {
        // With MENU_ID 2, MENU_TITLE "Unit 1" and nothing else set, this yields
        // SchoolBookMenu{MENU_ID=2, MENU_TITLE='Unit 1', MENU_PAGE_IMAGE='null',
        // MENU_PAGE_INDEX=0}.
        return "SchoolBookMenu{" +
                "MENU_ID=" + MENU_ID +
                ", MENU_TITLE='" + MENU_TITLE + '\'' +
                ", MENU_PAGE_IMAGE='" + MENU_PAGE_IMAGE + '\'' +
                ", MENU_PAGE_INDEX=" + MENU_PAGE_INDEX +
                '}';
    }
}
