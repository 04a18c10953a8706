package com.renvevik.android.activity;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.conversation.YWConversation;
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
    public void showsTheLoggedInUsersConversations() {
        LoginActivityTest.login("13800000002", "654321");
        LoginSampleHelper.getInstance().getIMKit().getConversationService().getConversationList().add(new YWConversation("1"));
        IMActivity activity = Robolectric.setupActivity(IMActivity.class);
        assertEquals("2", ((TextView) activity.findViewById(R.id.im_state)).getText().toString());
        assertEquals(1, ((ListView) activity.findViewById(R.id.im_list)).getAdapter().getCount());
    }

    @Test
    public void showsThatTheIMLoginFailed() {
        LoginActivityTest.login("13800000001", "123456");
        Accounts.user(1).imPassword = "changed-elsewhere";
        LoginActivityTest.login("13800000001", "123456");
        IMActivity activity = Robolectric.setupActivity(IMActivity.class);
        assertEquals(activity.getString(R.string.im_login_failed), ((TextView) activity.findViewById(R.id.im_state)).getText().toString());
    }
}
