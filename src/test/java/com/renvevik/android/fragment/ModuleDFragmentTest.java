/*
 * A Robolectric test of the me tab of the main screen, run as one long session. It covers the
 * logged-out label, a phone login, the screens the tab's entries start, an unread badge after an
 * IM message, logout from settings, and a QQ login through ShareSDK. next pops the class name of
 * the next started activity, so each call consumes one started intent. The ActivityController is
 * kept so the same activity can later be taken through pause, stop, start and resume.
 */
package com.renvevik.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.mobileim.FeedbackActivity;
import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.contact.YWContactFactory;
import com.alibaba.mobileim.conversation.YWCustomMessageBody;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.renvevik.android.AppContext;
import com.renvevik.android.R;
import com.renvevik.android.Wait;
import com.renvevik.android.activity.IMActivity;
import com.renvevik.android.activity.LoginActivity;
import com.renvevik.android.activity.LoginActivityTest;
import com.renvevik.android.activity.MainActivity;
import com.renvevik.android.activity.MyQuestionActivity;
import com.renvevik.android.activity.ScoreActivity;
import com.renvevik.android.activity.SettingActivity;
import com.renvevik.android.activity.UserInfoActivity;
import com.renvevik.server.Accounts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

@RunWith(RobolectricTestRunner.class)
public class ModuleDFragmentTest {

    @Before
    public void setUp() {
        Wait.startServer();
    }

    private static String next(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void meTabLogsInShowsTheUserAndOpensItsEntries() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Wait.click(activity.findViewById(R.id.tab_me));
        TextView name = activity.findViewById(R.id.login_txt);
        assertEquals("点击登录", name.getText().toString());
        Wait.click(activity.findViewById(R.id.user_icon));
        assertEquals(LoginActivity.class.getName(), next(activity));

        LoginActivityTest.login("13800000001", "123456");
        Wait.idle();
        // login_txt holds the name followed by an open 账号 label, and login_txt1 holds the number;
        // both are read only after Wait.idle.
        assertEquals("小明(账号:", name.getText().toString());
        assertEquals("13800000001", ((TextView) activity.findViewById(R.id.login_txt1)).getText().toString());
        Wait.click(activity.findViewById(R.id.user_icon));
        assertEquals(UserInfoActivity.class.getName(), next(activity));
        Wait.click(activity.findViewById(R.id.quanzi));
        // quanzi starts LoginActivity even with user 1 logged in. After another login and a
        // RESULT_LOGIN_OK result, the same entry goes on to MyQuestionActivity.
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        Accounts.user(1).photo = "1.png";
        LoginActivityTest.login("13800000001", "123456");
        shadowOf(activity).receiveResult(login, LoginActivity.RESULT_LOGIN_OK, new Intent());
        assertEquals(MyQuestionActivity.class.getName(), next(activity));

        Wait.click(activity.findViewById(R.id.message));
        assertEquals(IMActivity.class.getName(), next(activity));
        Wait.click(activity.findViewById(R.id.score));
        assertEquals(ScoreActivity.class.getName(), next(activity));
        Wait.click(activity.findViewById(R.id.feedback));
        assertEquals(FeedbackActivity.class.getName(), next(activity));
        Wait.click(activity.findViewById(R.id.share_button));
        // Share starts no activity; it shows an alert dialog, which is checked by its title.
        assertEquals("分享到", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        Wait.click(activity.findViewById(R.id.launch_setting));
        Intent setting = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), setting.getComponent().getClassName());

        // User 2's IM kit forwards a custom message to user 1's app contact. The badge msg_unread
        // is read only after the activity has cycled through pause, stop, start and resume, and it
        // must show 1.
        YWCustomMessageBody body = new YWCustomMessageBody();
        body.setContent("你好");
        YWAPI.getIMKitInstance("2", AppContext.IM_APP_KEY).getConversationService().forwardMsgToContact(
                YWContactFactory.createAPPContact("1", AppContext.IM_APP_KEY), YWMessageChannel.createCustomMessage(body), null);
        controller.pause().stop().start().resume();
        TextView unread = activity.findViewById(R.id.msg_unread);
        assertEquals(View.VISIBLE, unread.getVisibility());
        assertEquals("1", unread.getText().toString());

        // SettingActivity is built from the very intent the tab started, so it runs with whatever
        // extras that intent carries.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, setting).setup().get();
        Wait.click(settings.findViewById(R.id.loginout));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming logout with the dialog's positive button brings the tab back to 点击登录.
        Wait.click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        Wait.idle();
        assertEquals("点击登录", name.getText().toString());

        // A QQ login has no account: the last user's number does not show under its name.
        ShareSDK.getPlatform(activity, QQ.NAME).authorize("qq-4711", "QQ小友", "");
        // After the platform is authorized, the login screen goes through other_login, qq_login
        // and the dialog's positive button, and the test waits until the screen is finishing.
        LoginActivity qq = Robolectric.setupActivity(LoginActivity.class);
        Wait.click(qq.findViewById(R.id.other_login));
        Wait.click(qq.findViewById(R.id.qq_login));
        Wait.click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        Wait.until(qq::isFinishing);
        Wait.idle();
        assertEquals("QQ小友(账号:", name.getText().toString());
        assertEquals("", ((TextView) activity.findViewById(R.id.login_txt1)).getText().toString());
    }
}
