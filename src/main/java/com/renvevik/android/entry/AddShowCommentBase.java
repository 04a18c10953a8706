/*
 * Pairs the state inherited from ErrorCode with one ShowComment, which stays null until setModel
 * runs.
 */
package com.renvevik.android.entry;

public class AddShowCommentBase extends ErrorCode {
    ShowComment model;

    public ShowComment getModel() {
        return model;
    }

    public void setModel(ShowComment model) {
        this.model = model;
    }
}
