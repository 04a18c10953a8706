/*
 * Pairs a grade name string with an int ID. The explicit constructor does nothing, so the name is
 * null and the ID is 0 until their setters run.
 */
package com.renvevik.android.entry;

/**
 * ClassName:PublishQuestionGrade
 * Function: 发布问题的年级
 */
public class PublishQuestionGrade {
    /**
     * 年级名称
     */
    private String GRADE_NAME;
    /**
     * 年级id
     */
    private int ID;

    public PublishQuestionGrade() {
    }

    public String getGRADE_NAME() {
        return GRADE_NAME;
    }

    public void setGRADE_NAME(String GRADE_NAME) {
        this.GRADE_NAME = GRADE_NAME;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }
}
