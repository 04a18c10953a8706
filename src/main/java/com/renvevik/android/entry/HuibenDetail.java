/*
 * Holds one record of two ints and six strings and inherits from ErrorCode, with an unchecked get
 * and set pair for each field. It carries BOOK_ID, BOOK_NAME, BOOK_IMAGE and BOOK_DESCRIPTION as
 * DianX does, plus a download string, two type strings and an int, but it has no menu or page
 * lists.
 */
package com.renvevik.android.entry;

public class HuibenDetail extends ErrorCode {

    private String BOOK_DESCRIPTION;
    private int BOOK_ID;
    private String BOOK_NAME;
    private String BOOK_IMAGE;
    private String DOWNLOAD_URL;
    /**
     * Both type fields are free strings; this class defines and checks no allowed values.
     */
    private String BOOK_RES_TYPE;
    private String BOOK_ENCH_TYPE;
    /**
     * HORIZONAL is an int, not a boolean, so any value is accepted, and it reads 0 if never set.
     */
    private int HORIZONAL;

    public String getBOOK_DESCRIPTION() {
        return BOOK_DESCRIPTION;
    }

    public void setBOOK_DESCRIPTION(String BOOK_DESCRIPTION) {
        this.BOOK_DESCRIPTION = BOOK_DESCRIPTION;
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

    public String getBOOK_RES_TYPE() {
        return BOOK_RES_TYPE;
    }

    public void setBOOK_RES_TYPE(String BOOK_RES_TYPE) {
        this.BOOK_RES_TYPE = BOOK_RES_TYPE;
    }

    public String getBOOK_ENCH_TYPE() {
        return BOOK_ENCH_TYPE;
    }

    public void setBOOK_ENCH_TYPE(String BOOK_ENCH_TYPE) {
        this.BOOK_ENCH_TYPE = BOOK_ENCH_TYPE;
    }

    public int getHORIZONAL() {
        return HORIZONAL;
    }

    public void setHORIZONAL(int HORIZONAL) {
        this.HORIZONAL = HORIZONAL;
    }

}
