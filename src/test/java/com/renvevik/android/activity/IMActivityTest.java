/*
 * Checks IMActivity's conversation list after a real login flow. Two logins leave the second
 * account's IM kit active. Through that kit the test creates a P2P conversation with user 1 and a
 * tribe, then opens the screen and taps its rows. Rows must show display names with the tribe
 * first, and each tap must start a chat whose conversation id matches the one created. A second
 * test checks that a changed IM password shows up as the im_login_failed text.
 */
package com.renvevik.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.ui.WxChattingActvity;
import com.renvevik.android.R;
import com.renvevik.android.Wait;
import com.renvevik.server.Accounts;
import com.taobao.openimui.sample.LoginSampleHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IMActivityTest {

    @Before
    public void setUp() {
        Wait.startServer();
    }

    @Test
    public void showsTheLoggedInUsersConversationsByNameAndOpensThem() {
        LoginActivityTest.login("13800000001", "123456");
        LoginActivityTest.login("13800000002", "654321");
        // The kit belongs to the account that logged in last. The peer id is the kit's account
        // prefix followed by user id 1.
        YWIMKit kit = LoginSampleHelper.getInstance().getIMKit();
        kit.getConversationService().getConversation(kit.getAccount().getPrefix() + "1", YWConversationType.P2P);
        long tribe = kit.getTribeService().createTribe("数学组", java.util.Arrays.asList("1")).getTribeId();
        kit.getConversationService().getConversation("tribe" + tribe, YWConversationType.Tribe);
        IMActivity activity = Robolectric.setupActivity(IMActivity.class);
        // The second login's user id, 2, is what im_state is expected to show.
        assertEquals("2", ((TextView) activity.findViewById(R.id.im_state)).getText().toString());
        ListView list = activity.findViewById(R.id.im_list);
        // The tribe is at row 0 and the P2P peer, shown by the name 小明, is at row 1. The taps
        // below depend on this order.
        assertEquals("数学组", list.getAdapter().getItem(0));
        assertEquals("小明", list.getAdapter().getItem(1));
        Wait.tapRow(list, 1);
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(kit.getAccount().getPrefix() + "1", chat.getStringExtra(WxChattingActvity.EXTRA_CONVERSATION_ID));
        Wait.tapRow(list, 0);
        assertEquals("tribe" + tribe, shadowOf(activity).getNextStartedActivity().getStringExtra(WxChattingActvity.EXTRA_CONVERSATION_ID));
    }

    @Test
    public void showsThatTheIMLoginFailed() {
        LoginActivityTest.login("13800000001", "123456");
        // The stored IM password is changed between the two logins, so the second login's IM step
        // is expected to fail.
        Accounts.user(1).imPassword = "changed-elsewhere";
        LoginActivityTest.login("13800000001", "123456");
        IMActivity activity = Robolectric.setupActivity(IMActivity.class);
        assertEquals(activity.getString(R.string.im_login_failed), ((TextView) activity.findViewById(R.id.im_state)).getText().toString());
    }
}
