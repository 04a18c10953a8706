/*
 * Stand-in for OpenIM's kit of one account: its core (login) and its conversations.
 */
package com.alibaba.mobileim;

import com.alibaba.mobileim.conversation.IYWConversationService;

public class YWIMKit {
    private final YWIMCore core;
    private final IYWConversationService conversationService = new IYWConversationService();

    YWIMKit(String userId, String appKey) {
        core = new YWIMCore(userId, appKey);
    }

    public YWIMCore getIMCore() {
        return core;
    }

    public IYWConversationService getConversationService() {
        return conversationService;
    }
}
