package com.renvevik.android.entry;

import com.taobao.openimui.entity.SubmitQuesiton;

/**
 * The reply to asking a question: the question as the server keeps it.
 */
public class SubmitQuestionBase extends ErrorCode {
    /**
     * Null when the reply has no question field.
     */
    private SubmitQuesiton question;

    public SubmitQuesiton getQuestion() {
        return question;
    }
}
