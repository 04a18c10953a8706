/*
 * Holds one menu entry made of an int id, a title string, an image string and an int index, each
 * with an unchecked get and set pair, plus a text form.
 */
package com.renvevik.android.entry;

public class DianXMenu {
    private int MENU_ID;
    private String MENU_TITLE;
    private String MENU_PAGE_IMAGE;
    /**
     * Defaults to 0 when never set, so an unset index cannot be told apart from an explicit 0.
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
        // Builds a one-line text form with the two string fields in single quotes; a null string
        // field prints as null, because string concatenation writes it that way.
        return "DianXMenu{" +
                "MENU_ID=" + MENU_ID +
                ", MENU_TITLE='" + MENU_TITLE + '\'' +
                ", MENU_PAGE_IMAGE='" + MENU_PAGE_IMAGE + '\'' +
                ", MENU_PAGE_INDEX=" + MENU_PAGE_INDEX +
                '}';
    }
}
