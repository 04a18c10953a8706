/*
 * Stand-in for an OpenIM message: its author, content and summary. It travels in Intents.
 */
package com.alibaba.mobileim.conversation;

import java.io.Serializable;

public class YWMessage implements Serializable {
    private String authorUserId;
    private final String content;
    private final String summary;

    YWMessage(String content, String summary) {
        this.content = content;
        this.summary = summary;
    }

    YWMessage from(String authorUserId) {
        YWMessage copy = new YWMessage(content, summary);
        copy.authorUserId = authorUserId;
        return copy;
    }

    public String getAuthorUserId() {
        return authorUserId;
    }

    public String getContent() {
        return content;
    }

    public String getSummary() {
        return summary;
    }
}
