/*
 * Adds a question item to the chat page's reply bar that opens the question-publishing screen, and
 * turns taps on chat messages into navigation. onMessageClick parses a message's content as JSON
 * and opens the question or show detail screen for the "card_question" and "card_show" card types.
 * sendQuestion builds a "card_question" card and forwards it to the open chat, either a tribe or a
 * single contact. It depends on the shared IM kit from LoginSampleHelper and on
 * WxChattingActvity's current conversation. The keys it writes, customizeMessageType and questId,
 * are the ones onMessageClick reads back.
 */
package com.taobao.openimui.sample;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMChattingPageOperateion;
import com.alibaba.mobileim.contact.YWContactFactory;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWCustomMessageBody;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.ui.WxChattingActvity;
import com.renvevik.android.activity.PublishQuestionActivity;
import com.renvevik.android.activity.QuestionDetailActivity;
import com.renvevik.android.activity.ShowDetailActivity;
import com.taobao.openimui.entity.SubmitQuesiton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The chat page's question operations: asking from a chat (the question goes into it as a card),
 * sending the card, and opening a question or a show from its card.
 */
public class ChattingOperationCustomSample extends IMChattingPageOperateion {

    public ChattingOperationCustomSample(Pointcut pointcut) {
        super(pointcut);
    }

    @Override
    public String getReplyBarItemTitle() {
        // Title of the extra reply-bar item; tapping it calls onReplyBarItemClick below.
        return "提问";
    }

    @Override
    public void onReplyBarItemClick(Activity activity) {
        // No extra carries the chat, so sendQuestion looks up the current conversation itself
        // rather than receiving it.
        activity.startActivity(new Intent(activity, PublishQuestionActivity.class));
    }

    @Override
    public boolean onMessageClick(Activity activity, YWMessage message) {
        try {
            // Content that is not a JSON object throws JSONException, which is caught below, so
            // ordinary text messages fall through to false.
            JSONObject card = new JSONObject(message.getContent());
            // optString gives "" for a missing key, so JSON without a card type matches neither
            // branch; e.g. {"customizeMessageType":"card_question","questId":7} opens the question
            // screen with id 7.
            if ("card_question".equals(card.optString("customizeMessageType"))) {
                // getInt throws JSONException when the id is missing or not a number, so such a
                // card is handled like non-card content.
                activity.startActivity(new Intent(activity, QuestionDetailActivity.class)
                        .putExtra(QuestionDetailActivity.EXTRA_QUESTION_ID, card.getInt("questId")));
                return true;
            } else if ("card_show".equals(card.optString("customizeMessageType"))) {
                activity.startActivity(new Intent(activity, ShowDetailActivity.class)
                        .putExtra(ShowDetailActivity.EXTRA_SHOW_ID, card.getInt("showId")));
                return true;
            }
        } catch (JSONException e) {
            // not a card: the chat shows it as it is
        }
        // Reached for any other card type, for non-JSON content and for a card whose id could not
        // be read.
        return false;
    }

    /**
     * Sends a question card into the current chat; nothing when no chat is open.
     */
    public static void sendQuestion(SubmitQuesiton question) {
        YWIMKit imKit = LoginSampleHelper.getInstance().getIMKit();
        YWConversation conversation = WxChattingActvity.getCurrentConversation();
        // Without a logged-in kit or an open chat the question is not sent.
        if (imKit == null || conversation == null) {
            return;
        }
        YWCustomMessageBody body = new YWCustomMessageBody();
        JSONObject object = new JSONObject();
        try {
            // Only customizeMessageType and questId are read back by onMessageClick; the other
            // fields are carried in the card.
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
        // The JSON text becomes the message content, which is what onMessageClick parses when the
        // card is tapped.
        body.setContent(object.toString());
        body.setSummary("[问答]");
        YWMessage message = YWMessageChannel.createCustomMessage(body);
        String id = conversation.getConversationId();
        // Tribe conversation ids contain the text "tribe", so removing it leaves the numeric tribe
        // id, e.g. "tribe12345" becomes 12345; Long.valueOf throws NumberFormatException if
        // anything non-numeric remains.
        if (conversation.getConversationType() == YWConversationType.Tribe) {
            imKit.getConversationService().forwardMsgToTribe(Long.valueOf(id.replace("tribe", "")), message, null);
        } else {
            // replace removes every occurrence of the account prefix, not only the leading one;
            // with a prefix "p", the id "p1001" gives the user id "1001".
            String userId = id.replace(imKit.getAccount().getWxAccount().getPrefix(), "");
            imKit.getConversationService().forwardMsgToContact(
                    YWContactFactory.createAPPContact(userId, imKit.getIMCore().getAppKey()), message, null);
        }
    }
}
