/*
 * Wraps a single ShowInfo model with image and user-photo prefix strings and extends ErrorCode; it
 * is the single-item counterpart to the ShowInfo list in RequestShowBase. setModel keeps the given
 * reference, so later edits to that ShowInfo show through getModel.
 */
package com.renvevik.android.entry;

/**
 * ClassName:ShowBase
 */
public class ShowBase extends ErrorCode {
    /**
     * 秀秀模型
     */
    private ShowInfo model;
    /**
     * 图片的统一前缀
     */
    private String imageBase;
    /**
     * 用户头像的统一前缀
     */
    private String userphotoBase;

    public ShowInfo getModel() {
        return model;
    }

    public void setModel(ShowInfo model) {
        this.model = model;
    }

    public String getUserphotoBase() {
        return userphotoBase;
    }

    public void setUserphotoBase(String userphotoBase) {
        this.userphotoBase = userphotoBase;
    }

    public String getImageBase() {
        return imageBase;
    }

    public void setImageBase(String imageBase) {
        this.imageBase = imageBase;
    }
}
