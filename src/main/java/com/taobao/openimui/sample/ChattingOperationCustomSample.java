package com.taobao.openimui.sample;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.contact.YWContactFactory;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWCustomMessageBody;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.ui.WxChattingActvity;
import com.taobao.openimui.entity.SubmitQuesiton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the app's cards into the chat that is open.
 */
public class ChattingOperationCustomSample {

    /**
     * Sends a question card into the current chat; nothing when no chat is open.
     */
    public static void sendQuestion(SubmitQuesiton question) {
        YWIMKit imKit = LoginSampleHelper.getInstance().getIMKit();
        YWConversation conversation = WxChattingActvity.getCurrentConversation();
        if (imKit == null || conversation == null) {
            return;
        }
        YWCustomMessageBody body = new YWCustomMessageBody();
        JSONObject object = new JSONObject();
        try {
            object.put("customizeMessageType", "card_question");
            object.put("questId", question.getID());
            object.put("questScore", question.getQ_SCORE());
            object.put("questTitle", question.getQ_TITLE());
            object.put("questContent", question.getQ_CONTENT());
            object.put("questUrl", question.getIMAGES_LARGE());
            object.put("questGrade", question.getGRADE_NAME());
            object.put("questSubject", question.getSUBJECT_NAME());
        } catch (JSONException e) {
        }
        body.setContent(object.toString());
        body.setSummary("[问答]");
        YWMessage message = YWMessageChannel.createCustomMessage(body);
        String id = conversation.getConversationId();
        if (conversation.getConversationType() == YWConversationType.Tribe) {
            imKit.getConversationService().forwardMsgToTribe(Long.valueOf(id.replace("tribe", "")), message, null);
        } else {
            String userId = id.replace(imKit.getAccount().getWxAccount().getPrefix(), "");
            imKit.getConversationService().forwardMsgToContact(
                    YWContactFactory.createAPPContact(userId, imKit.getIMCore().getAppKey()), message, null);
        }
    }
}
