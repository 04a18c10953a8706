/*
 * Pairs a subject name with an int ID, in the same shape as PublishQuestionGrade. The empty
 * constructor leaves the name null and the ID 0 until the setters run.
 */
package com.renvevik.android.entry;

/**
 * ClassName:PublishQuestionSubject
 * Function: 发布问题的学科
 */
public class PublishQuestionSubject {
    /**
     * 学科名称
     */
    private String SUBJECT_NAME;
    /**
     * 学科id
     */
    private int ID;

    public PublishQuestionSubject() {
    }

    public String getSUBJECT_NAME() {
        return SUBJECT_NAME;
    }

    public void setSUBJECT_NAME(String SUBJECT_NAME) {
        this.SUBJECT_NAME = SUBJECT_NAME;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }
}
