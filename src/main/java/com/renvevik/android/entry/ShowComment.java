/*
 * Holds one comment record: its ID, the SHOW_ID it belongs to, the author's id, name and photo,
 * content text, an image string, a time string, a status int and an IS_MYSELF int. It extends
 * nothing, so it carries no error code itself; ShowCommentBase holds a list of these alongside
 * ErrorCode. The accessors are direct with no checks, so COMMENT_STATUS and IS_MYSELF are raw ints
 * not interpreted here.
 */
package com.renvevik.android.entry;

/**
 * 秀秀评论的实体类
 */
public class ShowComment {
    /**
     * 评论id
     */
    private int ID;
    /**
     * 秀秀id
     */
    private int SHOW_ID;
    /**
     * 用户id
     */
    private int USER_ID;
    /**
     * 评论内容
     */
    private String COMMENT_CONTENT;
    /**
     * 评论图片
     */
    private String IMAGES;
    /**
     * 创建时间
     */
    private String CREATE_TIME;
    /**
     * 评论状态
     */
    private int COMMENT_STATUS;
    /**
     * 是否是自己评论的
     */
    private int IS_MYSELF;
    /**
     * 用户头像地址
     */
    private String USER_PHOTO;
    /**
     * 用户昵称
     */
    private String USER_NAME;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    /**
     * SHOW_ID is stored as given; nothing here checks it against any ShowInfo ID.
     */
    public int getSHOW_ID() {
        return SHOW_ID;
    }

    public void setSHOW_ID(int SHOW_ID) {
        this.SHOW_ID = SHOW_ID;
    }

    public int getUSER_ID() {
        return USER_ID;
    }

    public void setUSER_ID(int USER_ID) {
        this.USER_ID = USER_ID;
    }

    public int getCOMMENT_STATUS() {
        return COMMENT_STATUS;
    }

    public void setCOMMENT_STATUS(int COMMENT_STATUS) {
        this.COMMENT_STATUS = COMMENT_STATUS;
    }

    public int getIS_MYSELF() {
        return IS_MYSELF;
    }

    public void setIS_MYSELF(int IS_MYSELF) {
        this.IS_MYSELF = IS_MYSELF;
    }

    public String getCOMMENT_CONTENT() {
        return COMMENT_CONTENT;
    }

    public void setCOMMENT_CONTENT(String COMMENT_CONTENT) {
        this.COMMENT_CONTENT = COMMENT_CONTENT;
    }

    /**
     * IMAGES is one String, not a list, so a comment holds its images as whatever single text the
     * setter received.
     */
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

    public String getUSER_PHOTO() {
        return USER_PHOTO;
    }

    public void setUSER_PHOTO(String USER_PHOTO) {
        this.USER_PHOTO = USER_PHOTO;
    }

    public String getUSER_NAME() {
        return USER_NAME;
    }

    public void setUSER_NAME(String USER_NAME) {
        this.USER_NAME = USER_NAME;
    }

}
