/*
 * Stand-in for an OpenIM conversation: its id, type and messages, oldest first.
 */
package com.alibaba.mobileim.conversation;

import java.util.ArrayList;
import java.util.List;

public class YWConversation {
    private final String conversationId;
    private final YWConversationType type;
    private final List<YWMessage> messages = new ArrayList<>();
    /** How many of the messages the chat screen has shown. */
    int readCount;

    public YWConversation(String conversationId) {
        this(conversationId, YWConversationType.P2P);
    }

    public YWConversation(String conversationId, YWConversationType type) {
        this.conversationId = conversationId;
        this.type = type;
    }

    public String getConversationId() {
        return conversationId;
    }

    public YWConversationType getConversationType() {
        return type;
    }

    public void markRead() {
        readCount = messages.size();
    }

    public List<YWMessage> getMessages() {
        return messages;
    }
}
