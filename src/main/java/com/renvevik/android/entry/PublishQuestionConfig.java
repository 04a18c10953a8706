package com.renvevik.android.entry;

import java.util.ArrayList;

/**
 * What asking a question offers: the user's points, and the grades and subjects to choose from.
 */
public class PublishQuestionConfig extends ErrorCode {
    /**
     * Gson matches the field name, m prefix included, so the reply key must be mAllScore.
     */
    private PublishQuestionScore mAllScore;
    private ArrayList<PublishQuestionGrade> grades;
    private ArrayList<PublishQuestionSubject> subjects;

    public PublishQuestionScore getmAllScore() {
        return mAllScore;
    }

    public ArrayList<PublishQuestionGrade> getGrades() {
        return grades;
    }

    public ArrayList<PublishQuestionSubject> getSubjects() {
        return subjects;
    }
}
