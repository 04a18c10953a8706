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

    public List<YWMessage> getMessages() {
        return messages;
    }
}
