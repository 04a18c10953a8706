/*
 * Carries a question's ID, title and score under the same names as CustomQuestion, as a plain
 * holder that, unlike CustomQuestion, is not Serializable.
 */
package com.taobao.openimui.entity;

public class QuestionCustomMessage {

    private int ID; // 问题ID
    private String Q_TITLE;// 问题标题
    private int Q_SCORE;// 问题确认好礼

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getQ_TITLE() {
        return Q_TITLE;
    }

    public void setQ_TITLE(String q_TITLE) {
        Q_TITLE = q_TITLE;
    }

    public int getQ_SCORE() {
        return Q_SCORE;
    }

    public void setQ_SCORE(int q_SCORE) {
        Q_SCORE = q_SCORE;
    }
}
