/*
 * Carries a question's ID, title and score plus its own int errorCode field, with plain accessors
 * and no validation.
 */
package com.renvevik.android.entry;

/**
 * ClassName:QuestionCustomMessage
 */
public class QuestionCustomMessage {
    /**
     * 问题id
     */
    private int ID;
    /**
     * 问题标题
     */
    private String Q_TITLE;
    /**
     * 问题分数
     */
    private int Q_SCORE;
    /**
     * 错误码
     */
    private int errorCode;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getQ_TITLE() {
        return Q_TITLE;
    }

    /**
     * The parameter q_TITLE differs from the field Q_TITLE only by case, so the plain assignment
     * reaches the field without this. setQ_SCORE relies on the same difference.
     */
    public void setQ_TITLE(String q_TITLE) {
        Q_TITLE = q_TITLE;
    }

    public int getQ_SCORE() {
        return Q_SCORE;
    }

    public void setQ_SCORE(int q_SCORE) {
        Q_SCORE = q_SCORE;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
