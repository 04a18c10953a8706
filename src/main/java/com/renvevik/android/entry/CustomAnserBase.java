/*
 * Bundles two base strings and a List of the imported CustomAnswer type with what ErrorCode
 * supplies; all three fields stay null until their setters run.
 */
package com.renvevik.android.entry;

import com.taobao.openimui.entity.CustomAnswer;

import java.util.List;

public class CustomAnserBase extends ErrorCode {
    private String photoBase;
    private String imageBase;

    public String getImageBase() {
        return imageBase;
    }

    public void setImageBase(String imageBase) {
        this.imageBase = imageBase;
    }

    /**
     * getAnswers returns this stored list itself, so changes made through the returned list show
     * in this object.
     */
    private List<CustomAnswer> answers;

    public String getPhotoBase() {
        return photoBase;
    }

    public void setPhotoBase(String photoBase) {
        this.photoBase = photoBase;
    }

    public List<CustomAnswer> getAnswers() {
        return answers;
    }

    public void setAnswers(List<CustomAnswer> answers) {
        this.answers = answers;
    }

}
