/*
 * Stand-in for an OpenIM conversation: its id.
 */
package com.alibaba.mobileim.conversation;

public class YWConversation {
    private final String conversationId;

    public YWConversation(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getConversationId() {
        return conversationId;
    }
}
