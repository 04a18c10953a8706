/*
 * Records one recommendation: its own ID, the FROM_ID and TO_ID user ids, a TO_NAME string and a
 * RECOMMEND_TIME string. All five fields are written only through setters with no checks. So
 * TO_NAME need not match TO_ID, and RECOMMEND_TIME is kept as the given text rather than parsed.
 */
package com.renvevik.android.entry;

/**
 * ClassName:RecommendUser
 */
public class RecommendUser {
    /**
     * 推荐id
     */
    private int ID;
    /**
     * 推荐人id
     */
    private int FROM_ID;
    /**
     * 推荐的用户
     */
    private int TO_ID;
    /**
     * 推荐的用户名
     */
    private String TO_NAME;
    /**
     * 推荐时间
     */
    private String RECOMMEND_TIME;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getFROM_ID() {
        return FROM_ID;
    }

    public void setFROM_ID(int FROM_ID) {
        this.FROM_ID = FROM_ID;
    }

    public int getTO_ID() {
        return TO_ID;
    }

    public void setTO_ID(int TO_ID) {
        this.TO_ID = TO_ID;
    }

    public String getTO_NAME() {
        return TO_NAME;
    }

    public void setTO_NAME(String TO_NAME) {
        this.TO_NAME = TO_NAME;
    }

    public String getRECOMMEND_TIME() {
        return RECOMMEND_TIME;
    }

    public void setRECOMMEND_TIME(String RECOMMEND_TIME) {
        this.RECOMMEND_TIME = RECOMMEND_TIME;
    }
}
