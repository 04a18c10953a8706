package com.renvevik.android.entry;

import com.taobao.openimui.entity.CustomQuestion;

import java.util.List;

/**
 * A page of questions, with the bases of their picture and avatar paths.
 */
public class AllQuestionBase extends ErrorCode {
    /**
     * Bases for the question pictures and the user avatars. Nothing here sets these fields.
     */
    private String qImageBase;
    private String userPhotoBase;
    /**
     * The page's questions; this class only reads them.
     */
    private List<CustomQuestion> qList;

    public String getqImageBase() {
        return qImageBase;
    }

    public String getUserPhotoBase() {
        return userPhotoBase;
    }

    public List<CustomQuestion> getqList() {
        return qList;
    }
}
