/*
 * Holds one show record: its ID, the author's id, name and photo, a type id and type name,
 * content, status, FAV_COUNT and COMMENT_COUNT, a time string, an image string, IS_MYSELF and
 * CAN_FAV ints, and a CHANNEL_ID string. It is the element type of RequestShowBase's list and the
 * model of ShowBase. Every accessor is a direct get or set, and counts and flags are raw ints with
 * no bounds, so unset fields read as 0 or null.
 */
package com.renvevik.android.entry;

/**
 * ClassName:ShowInfo
 */
public class ShowInfo {
    /**
     * 秀秀id
     */
    private int ID;
    /**
     * 用户id
     */
    private int USER_ID;
    /**
     * 用户昵称
     */
    private String USER_NAME;
    /**
     * 用户头像
     */
    private String USER_PHOTO;
    /**
     * 秀秀分类id
     */
    private int SHOW_TYPE;
    /**
     * 秀秀的分类名称
     */
    private String SHOW_TYPE_NAME;
    /**
     * 秀秀内容
     */
    private String SHOW_CONTENT;
    /**
     * 秀秀状态
     */
    private int SHOW_STATUS;
    /**
     * 点赞数量
     */
    private int FAV_COUNT;
    /**
     * 评论数量
     */
    private int COMMENT_COUNT;
    /**
     * 秀秀创建时间
     */
    private String CREATE_TIME;
    /**
     * 秀秀图片
     */
    private String IMAGES;
    /**
     * 是否是自己发的
     */
    private int IS_MYSELF;
    /**
     * 是否可以点赞
     */
    private int CAN_FAV;
    /**
     * 频道id
     */
    private String CHANNEL_ID;

    /**
     * CHANNEL_ID is a String while every other id here is an int, so it holds any text, leading
     * zeros included, rather than a number.
     */
    public String getCHANNEL_ID() {
        return CHANNEL_ID;
    }

    public void setCHANNEL_ID(String CHANNEL_ID) {
        this.CHANNEL_ID = CHANNEL_ID;
    }

    public String getUSER_NAME() {
        return USER_NAME;
    }

    public void setUSER_NAME(String USER_NAME) {
        this.USER_NAME = USER_NAME;
    }

    public String getUSER_PHOTO() {
        return USER_PHOTO;
    }

    public void setUSER_PHOTO(String USER_PHOTO) {
        this.USER_PHOTO = USER_PHOTO;
    }

    public String getIMAGES() {
        return IMAGES;
    }

    public void setIMAGES(String IMAGES) {
        this.IMAGES = IMAGES;
    }

    public String getCREATE_TIME() {
        return CREATE_TIME;
    }

    public void setCREATE_TIME(String CREATE_TIME) {
        this.CREATE_TIME = CREATE_TIME;
    }

    /**
     * SHOW_TYPE and SHOW_TYPE_NAME are set separately; nothing looks the name up from the id or
     * from a ShowType, so the two can disagree.
     */
    public String getSHOW_TYPE_NAME() {
        return SHOW_TYPE_NAME;
    }

    public void setSHOW_TYPE_NAME(String SHOW_TYPE_NAME) {
        this.SHOW_TYPE_NAME = SHOW_TYPE_NAME;
    }

    public String getSHOW_CONTENT() {
        return SHOW_CONTENT;
    }

    public void setSHOW_CONTENT(String SHOW_CONTENT) {

        this.SHOW_CONTENT = SHOW_CONTENT;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getUSER_ID() {
        return USER_ID;
    }

    public void setUSER_ID(int USER_ID) {
        this.USER_ID = USER_ID;
    }

    public int getSHOW_STATUS() {
        return SHOW_STATUS;
    }

    public void setSHOW_STATUS(int SHOW_STATUS) {
        this.SHOW_STATUS = SHOW_STATUS;
    }

    public int getSHOW_TYPE() {
        return SHOW_TYPE;
    }

    public void setSHOW_TYPE(int SHOW_TYPE) {
        this.SHOW_TYPE = SHOW_TYPE;
    }

    public int getIS_MYSELF() {
        return IS_MYSELF;
    }

    public void setIS_MYSELF(int IS_MYSELF) {
        this.IS_MYSELF = IS_MYSELF;
    }

    public int getFAV_COUNT() {
        return FAV_COUNT;
    }

    /**
     * setFAV_COUNT and setCOMMENT_COUNT replace the count outright, and the class offers no
     * increment. The caller computes the new total, for example passing 5 after one more on a
     * count of 4.
     */
    public void setFAV_COUNT(int FAV_COUNT) {
        this.FAV_COUNT = FAV_COUNT;
    }

    public int getCOMMENT_COUNT() {
        return COMMENT_COUNT;
    }

    public void setCOMMENT_COUNT(int COMMENT_COUNT) {
        this.COMMENT_COUNT = COMMENT_COUNT;
    }

    public int getCAN_FAV() {
        return CAN_FAV;
    }

    public void setCAN_FAV(int CAN_FAV) {
        this.CAN_FAV = CAN_FAV;
    }
}
