/*
 * Holds one answer record: its ID and Q_ID, the answering user's id, name and photo, a second
 * AT_USER id and name, content text, a time string, an image string, a status int and a Q_SCORE.
 * It extends ErrorCode, so an answer also carries whatever that type declares. A_STATUS and
 * IS_MYSELF are raw ints whose values are not interpreted here, and unset fields stay 0 or null.
 */
package com.renvevik.android.entry;

/**
 * 回答的实体类
 */
public class ReplyAnswer extends ErrorCode {

    /**
     * 回答id
     */
    private int ID;
    /**
     * 提问id
     */
    private int Q_ID;
    /**
     * 回答人id
     */
    private int USER_ID;
    /**
     * 回答人昵称
     */
    private String USER_NAME;
    /**
     * 回答人头像
     */
    private String USER_PHOTO;
    /**
     * 被追问回答的用户id
     */
    private int AT_USER_ID;
    /**
     * 被追问回答的用户名
     */
    private String AT_USER_NAME;
    /**
     * 回答的内容
     */
    private String A_CONTENT;
    /**
     * 回答时间
     */
    private String CREATE_TIME;
    /**
     * 是否是本人
     */
    private int IS_MYSELF;
    /**
     * 回答图片，原图
     */
    private String IMAGES_LARGE;
    /**
     * 回答状态
     */
    private int A_STATUS;
    /**
     * 问题分数
     */
    private int Q_SCORE;

    /**
     * The explicit constructor sets nothing, so a new answer starts with every int at 0 and every
     * string at null until the setters fill it.
     */
    public ReplyAnswer() {
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getQ_ID() {
        return Q_ID;
    }

    /**
     * The parameter q_ID differs from the field Q_ID only by case, so the assignment needs no
     * this. setA_CONTENT, setA_STATUS and setQ_SCORE use the same pattern.
     */
    public void setQ_ID(int q_ID) {
        Q_ID = q_ID;
    }

    public int getUSER_ID() {
        return USER_ID;
    }

    public void setUSER_ID(int USER_ID) {
        this.USER_ID = USER_ID;
    }

    public String getUSER_NAME() {
        return USER_NAME;
    }

    public void setUSER_NAME(String USER_NAME) {
        this.USER_NAME = USER_NAME;
    }

    public String getAT_USER_NAME() {
        return AT_USER_NAME;
    }

    public void setAT_USER_NAME(String AT_USER_NAME) {
        this.AT_USER_NAME = AT_USER_NAME;
    }

    /**
     * AT_USER_ID and AT_USER_NAME are set independently, so nothing keeps the name in step with
     * the id.
     */
    public int getAT_USER_ID() {
        return AT_USER_ID;
    }

    public void setAT_USER_ID(int AT_USER_ID) {
        this.AT_USER_ID = AT_USER_ID;
    }

    public String getUSER_PHOTO() {
        return USER_PHOTO;
    }

    public void setUSER_PHOTO(String USER_PHOTO) {
        this.USER_PHOTO = USER_PHOTO;
    }

    public String getA_CONTENT() {
        return A_CONTENT;
    }

    public void setA_CONTENT(String a_CONTENT) {
        A_CONTENT = a_CONTENT;
    }

    public int getIS_MYSELF() {
        return IS_MYSELF;
    }

    public void setIS_MYSELF(int IS_MYSELF) {
        this.IS_MYSELF = IS_MYSELF;
    }

    public String getIMAGES_LARGE() {
        return IMAGES_LARGE;
    }

    public void setIMAGES_LARGE(String IMAGES_LARGE) {
        this.IMAGES_LARGE = IMAGES_LARGE;
    }

    public int getA_STATUS() {
        return A_STATUS;
    }

    public void setA_STATUS(int a_STATUS) {
        A_STATUS = a_STATUS;
    }

    public int getQ_SCORE() {
        return Q_SCORE;
    }

    public void setQ_SCORE(int q_SCORE) {
        Q_SCORE = q_SCORE;
    }

    public String getCREATE_TIME() {
        return CREATE_TIME;
    }

    public void setCREATE_TIME(String CREATE_TIME) {
        this.CREATE_TIME = CREATE_TIME;
    }
}
