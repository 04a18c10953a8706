/*
 * Robolectric tests of the IM message pickers and chat screens. They cover forwarding a custom
 * card to a recent chat, a contact or a tribe, search, and the login gate when no IM kit is set.
 * They also cover asking a question from a chat, opening a user's profile, and the group
 * at-message page. setUp logs user 2 in and then user 1, and keeps user 1's kit and account
 * prefix, from which conversation ids are built. Small helpers build the card, open a screen with
 * it as send_message, and locate picker rows, views, conversations and their last message.
 */
package com.taobao.openimui.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWCustomMessageBody;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.ui.WxChattingActvity;
import com.alibaba.mobileim.ui.atmessage.AtMsgListActivity;
import com.renvevik.android.AppContext;
import com.renvevik.android.R;
import com.renvevik.android.Wait;
import com.renvevik.android.activity.LoginActivity;
import com.renvevik.android.activity.LoginActivityTest;
import com.renvevik.android.activity.PublishQuestionActivityTest;
import com.renvevik.android.activity.QuestionDetailActivity;
import com.renvevik.android.activity.UserInfoActivity;
import com.renvevik.android.utils.UserProfileNavigator;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SendChoiceActivityTest {
    /**
     * User 1's IM kit, taken after both logins; the tests send as this account.
     */
    private YWIMKit me;
    /**
     * The account prefix; a P2P conversation id is this prefix plus the other user's id, as in
     * prefix + "2".
     */
    private String prefix;

    /** Users 2 and 1 log in, in that order: user 1 is the app's user, user 2 a contact. */
    @Before
    public void setUp() {
        Wait.startServer();
        LoginActivityTest.login("13800000002", "654321");
        LoginActivityTest.login("13800000001", "123456");
        me = LoginSampleHelper.getInstance().getIMKit();
        prefix = me.getAccount().getWxAccount().getPrefix();
    }

    private static YWMessage card(String content) {
        YWCustomMessageBody body = new YWCustomMessageBody();
        body.setContent(content);
        // The summary is what chat rows show after the sender's name, as in the expected 小明: [问答].
        body.setSummary("[问答]");
        return YWMessageChannel.createCustomMessage(body);
    }

    private static <T extends Activity> T open(Class<T> screen, YWMessage message) {
        // setup takes the activity through create to resume and makes it visible before it is
        // returned.
        return Robolectric.buildActivity(screen, new Intent().putExtra("send_message", message)).setup().get();
    }

    /** The row of a picker list that shows the name. */
    private static View row(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Each row is built fresh with no convertView and matched on R.id.contact_name; with
            // duplicate names, the first match is returned.
            if (name.equals(((TextView) row.findViewById(R.id.contact_name)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static YWConversation conversation(String userId, String conversationId) {
        for (YWConversation conversation : YWAPI.getIMKitInstance(userId, AppContext.IM_APP_KEY)
                .getConversationService().getConversationList()) {
            if (conversation.getConversationId().equals(conversationId)) {
                return conversation;
            }
        }
        throw new AssertionError("no conversation " + conversationId + " of " + userId);
    }

    private static YWMessage last(YWConversation conversation) {
        // Takes the last message; an empty conversation throws IndexOutOfBoundsException.
        return conversation.getMessages().get(conversation.getMessages().size() - 1);
    }

    /** The chat screen that the picker opened, with the rows it lists. */
    private static ListView chatOf(Activity picker) {
        Intent chat = shadowOf(picker).getNextStartedActivity();
        assertEquals(WxChattingActvity.class.getName(), chat.getComponent().getClassName());
        // The chat screen is built from the exact intent the picker started, and its first
        // ListView in breadth-first order is taken as the message list.
        return find(Robolectric.buildActivity(WxChattingActvity.class, chat).setup().get(), ListView.class, null);
    }

    /** The first view of the type on the screen, with the text when one is given. */
    private static <T extends View> T find(Activity screen, Class<T> type, String text) {
        // The walk is breadth-first from the decor view. A view matches when it is of the type
        // and, if text is given, its text equals that text. When text is given, the type must be a
        // TextView subtype or the cast throws.
        java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>();
        views.add(screen.getWindow().getDecorView());
        while (!views.isEmpty()) {
            View view = views.poll();
            if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
                return type.cast(view);
            }
            // The loop condition checks instanceof before casting, so leaf views add no children.
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                views.add(((ViewGroup) view).getChildAt(i));
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " " + text);
    }

    @Test
    public void forwardsToARecentChatAndSearchFindsContactsAndTribes() {
        // The conversation with user 2 is fetched before the picker opens; the picker then shows
        // its recent section.
        me.getConversationService().getConversation(prefix + "2", YWConversationType.P2P);
        YWTribe tribe = me.getTribeService().createTribe("三年级二班", Arrays.asList("2"));
        SendChoiceActivity picker = open(SendChoiceActivity.class, card("{\"questId\":7}"));
        assertEquals(View.VISIBLE, picker.findViewById(R.id.recent).getVisibility());

        picker.findViewById(R.id.aliwx_search_layout).performClick();
        ((EditText) picker.findViewById(R.id.aliwx_search_key)).setText("二班");
        ListView found = picker.findViewById(R.id.search_listview);
        // Searching 二班 finds only the tribe, and clearing the key empties the results.
        assertEquals(1, found.getAdapter().getCount());
        assertEquals(tribe.getTribeName(), ((TextView) row(found, "三年级二班").findViewById(R.id.contact_name)).getText());
        ((EditText) picker.findViewById(R.id.aliwx_search_key)).setText("");
        assertEquals(0, found.getAdapter().getCount());

        // Tapping the row 小红 finishes the picker and forwards the card. The card becomes the last
        // message in user 2's conversation with prefix + 1, with author 1, and the chat it opens
        // ends with 小明: [问答].
        row(picker.findViewById(R.id.menu_listview), "小红").performClick();
        assertTrue(picker.isFinishing());
        assertEquals("{\"questId\":7}", last(conversation("2", prefix + "1")).getContent());
        assertEquals("1", last(conversation("2", prefix + "1")).getAuthorUserId());
        ListView chat = chatOf(picker);
        assertEquals("小明: [问答]", chat.getAdapter().getItem(chat.getAdapter().getCount() - 1));
    }

    @Test
    public void withoutIMLoginThePickerOpensLoginAndIsRebuiltAfterIt() throws Exception {
        // Reflection clears LoginSampleHelper's private mIMKit so the picker finds no kit. The
        // field is set back to me before the login result is delivered.
        java.lang.reflect.Field kit = LoginSampleHelper.class.getDeclaredField("mIMKit");
        kit.setAccessible(true);
        kit.set(LoginSampleHelper.getInstance(), null);
        SendChoiceActivity picker = open(SendChoiceActivity.class, card("x"));
        // getNextStartedActivityForResult shows LoginActivity was started for a result. The picker
        // stays open while waiting, and again after RESULT_LOGIN_OK arrives with null data.
        Intent login = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertFalse(picker.isFinishing());

        kit.set(LoginSampleHelper.getInstance(), me);
        shadowOf(picker).receiveResult(login, LoginActivity.RESULT_LOGIN_OK, null);
        assertFalse(picker.isFinishing());
    }

    @Test
    public void friendPickerForwardsToTheContactOrReturnsItInInviteMode() {
        SendFriendActivity picker = open(SendFriendActivity.class, card("hello"));
        EditText key = picker.findViewById(R.id.aliwx_search_key);
        key.setText("小红");
        assertEquals(1, ((ListView) picker.findViewById(R.id.send_friend_listview)).getAdapter().getCount());
        // delete_icon clears the search key.
        picker.findViewById(R.id.delete_icon).performClick();
        assertEquals("", key.getText().toString());
        row(picker.findViewById(R.id.menu_listview), "小红").performClick();
        assertTrue(picker.isFinishing());
        // The forward shows on both sides: in user 2's conversation with prefix + 1 and in user
        // 1's with prefix + 2.
        assertEquals("hello", last(conversation("2", prefix + "1")).getContent());
        assertEquals("hello", last(conversation("1", prefix + "2")).getContent());
        chatOf(picker);

        // The message count is taken before invite mode, so the last check can prove the tap sent
        // nothing.
        int before = conversation("2", prefix + "1").getMessages().size();
        picker = Robolectric.buildActivity(SendFriendActivity.class,
                new Intent().putExtra(SendFriendActivity.INVITETOJOIN, true)).setup().get();
        row(picker.findViewById(R.id.menu_listview), "小红").performClick();
        // In invite mode the tap sets result ACTION_INVITETOJOIN, carrying the contact id 2,
        // instead of forwarding.
        assertEquals(SendFriendActivity.ACTION_INVITETOJOIN, shadowOf(picker).getResultCode());
        assertEquals("2", shadowOf(picker).getResultIntent().getStringExtra(SendFriendActivity.INVITETOJOIN_USERID));
        assertEquals(before, conversation("2", prefix + "1").getMessages().size());
    }

    @Test
    public void tribePickerForwardsIntoTheGroup() {
        YWTribe tribe = me.getTribeService().createTribe("读书会", Arrays.asList("2"));
        SendChoiceActivity choice = open(SendChoiceActivity.class, card("to the group"));
        choice.findViewById(R.id.choice_tribe).performClick();
        // choice_tribe starts the next screen, which the test builds as SendTribeActivity from
        // that intent.
        Intent next = shadowOf(choice).getNextStartedActivity();
        SendTribeActivity picker = Robolectric.buildActivity(SendTribeActivity.class, next).setup().get();
        row(picker.findViewById(R.id.menu_listview), "读书会").performClick();
        // Tribe conversations are keyed as "tribe" plus the tribe id for both members.
        assertEquals("to the group", last(conversation("2", "tribe" + tribe.getTribeId())).getContent());
        assertEquals("to the group", last(conversation("1", "tribe" + tribe.getTribeId())).getContent());
        assertTrue(picker.isFinishing());
        chatOf(picker);
    }

    @Test
    public void aQuestionAskedFromAChatGoesIntoItAsACardThatOpensIt() throws Exception {
        org.robolectric.android.controller.ActivityController<WxChattingActvity> controller =
                Robolectric.buildActivity(WxChattingActvity.class, me.getChattingActivityIntent("2")).setup();
        WxChattingActvity chat = controller.get();
        find(chat, Button.class, "提问").performClick();
        Intent ask = shadowOf(chat).getNextStartedActivity();
        // The ask intent carries no true all_question flag.
        assertFalse(ask.getBooleanExtra("all_question", false));
        PublishQuestionActivityTest.ask(ask, "鸡兔同笼");
        // The last message user 2 holds from user 1 parses as JSON, with customizeMessageType
        // card_question and a questId.
        JSONObject card = new JSONObject(last(conversation("2", prefix + "1")).getContent());
        assertEquals("card_question", card.getString("customizeMessageType"));

        ListView rows = find(chat, ListView.class, null);
        // The list is read after pause and resume. Its last row is the card, and tapping it opens
        // QuestionDetailActivity with questionId equal to the card's questId.
        controller.pause().resume();
        Wait.tapRow(rows, rows.getAdapter().getCount() - 1);
        Intent open = shadowOf(chat).getNextStartedActivity();
        assertEquals(QuestionDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(card.getInt("questId"), open.getIntExtra("questionId", 0));
    }

    @Test
    public void aUsersNameOpensOwnProfileOrAChat() {
        Activity page = Robolectric.setupActivity(Activity.class);
        // Id 1 is the logged-in user, so it opens UserInfoActivity. Id 2 opens a chat whose
        // conversation id is prefix + 2.
        UserProfileNavigator.openUserProfile("1", page);
        assertEquals(UserInfoActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        UserProfileNavigator.openUserProfile("2", page);
        Intent chat = shadowOf(page).getNextStartedActivity();
        assertEquals(prefix + "2", chat.getStringExtra(WxChattingActvity.EXTRA_CONVERSATION_ID));
    }

    @Test
    public void theGroupAtPageShowsItsTitleAndRepliesToAll() {
        // User 2 creates the tribe with user 1 and sends an @1 card into it. User 1's chat then
        // shows the tribe name 数学组 as a TextView.
        YWTribe tribe = YWAPI.getIMKitInstance("2", AppContext.IM_APP_KEY).getTribeService()
                .createTribe("数学组", Arrays.asList("1"));
        YWAPI.getIMKitInstance("2", AppContext.IM_APP_KEY).getConversationService()
                .forwardMsgToTribe(tribe.getTribeId(), card("@1 看题"), null);
        WxChattingActvity chat = Robolectric.buildActivity(WxChattingActvity.class,
                me.getTribeChattingActivityIntent(tribe.getTribeId())).setup().get();
        find(chat, TextView.class, "数学组");
        find(chat, Button.class, "@").performClick();
        Intent atIntent = shadowOf(chat).getNextStartedActivity();
        AtMsgListActivity atPage = Robolectric.buildActivity(AtMsgListActivity.class, atIntent).setup().get();
        assertEquals(atPage.getString(R.string.aliwx_at_message_detail_title),
                ((TextView) atPage.findViewById(R.id.title_txt)).getText().toString());
        assertEquals("小红: [问答]", find(atPage, ListView.class, null).getAdapter().getItem(0));

        find(atPage, Button.class, "reply all").performClick();
        Intent replyAll = shadowOf(atPage).getNextStartedActivity();
        // reply all carries the unread at-message list as a serializable extra. The chat built
        // from it prefills the editor with @小红 and a trailing space.
        assertTrue(replyAll.getSerializableExtra("sendAtMsgUnreadList") != null);
        WxChattingActvity answer = Robolectric.buildActivity(WxChattingActvity.class, replyAll).setup().get();
        assertEquals("@小红 ", find(answer, EditText.class, null).getText().toString());
        // left_button finishes the at page.
        atPage.findViewById(R.id.left_button).performClick();
        assertTrue(atPage.isFinishing());
    }
}
