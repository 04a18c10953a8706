/*
 * Stand-in for the body of an OpenIM custom message: the app's content and the summary shown.
 */
package com.alibaba.mobileim.conversation;

public class YWCustomMessageBody {
    private String content;
    private String summary;

    public void setContent(String content) {
        this.content = content;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    String getContent() {
        return content;
    }

    String getSummary() {
        return summary;
    }
}
