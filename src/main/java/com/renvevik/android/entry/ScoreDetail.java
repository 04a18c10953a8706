/*
 * Holds one score record: its ID, the user ID, a time string, a detail text, USER_SCORE, an
 * ALLSCORRE total and its own int errorCode. It does not extend ErrorCode, so errorCode here is a
 * plain field with its own accessors.
 */
package com.renvevik.android.entry;

/**
 * ClassName:ScoreDetail
 */
public class ScoreDetail {
    /**
     * 用户积分id
     */
    private int ID;
    /**
     * 用户id
     */
    private int USER_ID;
    /**
     * 时间
     */
    private String SCORE_TIME;
    /**
     * 积分详情
     */
    private String USER_SCORE_DETAIL;
    /**
     * 用户积分
     */
    private int USER_SCORE;
    /**
     * 所有积分
     */
    private int ALLSCORRE;
    /**
     * 错误码
     */
    private int errorCode;

    public String getSCORE_TIME() {
        return SCORE_TIME;
    }

    public void setSCORE_TIME(String SCORE_TIME) {
        this.SCORE_TIME = SCORE_TIME;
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

    /**
     * USER_SCORE and ALLSCORRE are set independently. The class never sums or compares them, so
     * any relation between the single score and the total rests on the values the caller sets.
     */
    public int getUSER_SCORE() {
        return USER_SCORE;
    }

    public void setUSER_SCORE(int USER_SCORE) {
        this.USER_SCORE = USER_SCORE;
    }

    public int getALLSCORRE() {
        return ALLSCORRE;
    }

    public void setALLSCORRE(int ALLSCORRE) {
        this.ALLSCORRE = ALLSCORRE;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getUSER_SCORE_DETAIL() {
        return USER_SCORE_DETAIL;
    }

    public void setUSER_SCORE_DETAIL(String USER_SCORE_DETAIL) {
        this.USER_SCORE_DETAIL = USER_SCORE_DETAIL;
    }
}
