/*
 * Stand-in for OpenIM's conversation service of one account: its conversations, in memory.
 */
package com.alibaba.mobileim.conversation;

import java.util.ArrayList;
import java.util.List;

public class IYWConversationService {
    private final List<YWConversation> conversations = new ArrayList<>();

    public List<YWConversation> getConversationList() {
        return conversations;
    }
}
