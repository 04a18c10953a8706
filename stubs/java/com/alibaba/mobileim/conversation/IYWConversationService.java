/*
 * Stand-in for OpenIM's conversation service of one account: its conversations, in memory.
 * Forwarding a message puts it into the sender's conversation and into the receivers' ones.
 */
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContact;

import java.util.ArrayList;
import java.util.List;

public class IYWConversationService {
    private final List<YWConversation> conversations = new ArrayList<>();
    private final String userId;
    private final String appKey;
    private final String prefix;

    public IYWConversationService(String userId, String appKey, String prefix) {
        this.userId = userId;
        this.appKey = appKey;
        this.prefix = prefix;
    }

    public List<YWConversation> getConversationList() {
        return conversations;
    }

    /** Messages from others that came after the chat screen last showed their conversation. */
    public int getAllUnreadCount() {
        int count = 0;
        for (YWConversation conversation : conversations) {
            List<YWMessage> messages = conversation.getMessages();
            for (YWMessage message : messages.subList(conversation.readCount, messages.size())) {
                if (!userId.equals(message.getAuthorUserId())) {
                    count++;
                }
            }
        }
        return count;
    }

    /** The conversation of that id, begun when it has none. */
    public YWConversation getConversation(String conversationId, YWConversationType type) {
        for (YWConversation conversation : conversations) {
            if (conversation.getConversationId().equals(conversationId)) {
                return conversation;
            }
        }
        YWConversation conversation = new YWConversation(conversationId, type);
        conversations.add(0, conversation);
        return conversation;
    }

    /**
     * The copies are stored and the callback is called before this returns; OpenIM sends through
     * its servers and calls back once they answer.
     */
    public void forwardMsgToContact(IYWContact contact, YWMessage message, IWxCallback callback) {
        YWMessage sent = message.from(userId);
        getConversation(prefix + contact.getUserId(), YWConversationType.P2P).getMessages().add(sent);
        if (!contact.getUserId().equals(userId)) {
            YWAPI.getIMKitInstance(contact.getUserId(), appKey).getConversationService()
                    .getConversation(prefix + userId, YWConversationType.P2P).getMessages().add(sent);
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public void forwardMsgToTribe(long tribeId, YWMessage message, IWxCallback callback) {
        YWMessage sent = message.from(userId);
        List<String> members = YWAPI.getIMKitInstance(userId, appKey).getTribeService().getMembers(tribeId);
        if (members.contains(userId)) {
            for (String member : members) {
                YWAPI.getIMKitInstance(member, appKey).getConversationService()
                        .getConversation("tribe" + tribeId, YWConversationType.Tribe).getMessages().add(sent);
            }
            if (callback != null) {
                callback.onSuccess();
            }
        } else if (callback != null) {
            callback.onError(1, "not a member of the tribe");
        }
    }

    public void forwardMsgToEService(EServiceContact contact, YWMessage message, IWxCallback callback) {
        getConversation(prefix + contact.getUserId(), YWConversationType.P2P).getMessages().add(message.from(userId));
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
