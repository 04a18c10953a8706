/*
 * Stand-in for OpenIM's kit of one account: its core (login), conversations, contacts, tribes and
 * the intents of its chat screen.
 */
package com.alibaba.mobileim;

import android.content.Intent;

import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.conversation.EServiceContact;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.tribe.IYWTribeService;
import com.alibaba.mobileim.ui.WxChattingActvity;
import com.alibaba.wxlib.util.SysUtil;

public class YWIMKit {
    private final YWIMCore core;
    private final YWAccount account;
    private final IYWConversationService conversationService;
    private final IYWContactService contactService;
    private final IYWTribeService tribeService;

    YWIMKit(String userId, String appKey) {
        core = new YWIMCore(userId, appKey);
        account = new YWAccount(appKey);
        conversationService = new IYWConversationService(userId, appKey, account.getPrefix());
        contactService = new IYWContactService(userId, appKey);
        tribeService = new IYWTribeService(userId, appKey);
    }

    public YWIMCore getIMCore() {
        return core;
    }

    public YWAccount getAccount() {
        return account;
    }

    public IYWConversationService getConversationService() {
        return conversationService;
    }

    public IYWContactService getContactService() {
        return contactService;
    }

    public IYWTribeService getTribeService() {
        return tribeService;
    }

    public Intent getChattingActivityIntent(String userId) {
        return chatIntent(account.getPrefix() + userId, YWConversationType.P2P);
    }

    public Intent getChattingActivityIntent(EServiceContact contact) {
        return chatIntent(account.getPrefix() + contact.getUserId(), YWConversationType.P2P);
    }

    public Intent getTribeChattingActivityIntent(long tribeId) {
        return chatIntent("tribe" + tribeId, YWConversationType.Tribe);
    }

    private Intent chatIntent(String conversationId, YWConversationType type) {
        Intent intent = new Intent(SysUtil.getApplication(), WxChattingActvity.class);
        intent.putExtra(WxChattingActvity.EXTRA_USER_ID, core.getUserId());
        intent.putExtra(WxChattingActvity.EXTRA_APP_KEY, core.getAppKey());
        intent.putExtra(WxChattingActvity.EXTRA_CONVERSATION_ID, conversationId);
        intent.putExtra(WxChattingActvity.EXTRA_CONVERSATION_TYPE, type.getValue());
        return intent;
    }
}
