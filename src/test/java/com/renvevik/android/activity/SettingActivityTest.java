/*
 * Exercises the settings screen: the sound and vibration switches read from and written to
 * DemoSimpleKVStore, surviving a screen rotation on ActivityStack, the statement and update links,
 * and logout with the server up or down. The logout test first sends a chat message between the
 * two accounts. This lets it check that logout clears the stored login, the session, the current
 * user, the chat login and the main screen's unread count together.
 */
package com.renvevik.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.renvevik.android.ActivityStack;
import com.renvevik.android.AppContext;
import com.renvevik.android.R;
import com.renvevik.android.Wait;
import com.renvevik.android.utils.PreferenceUtils;
import com.taobao.openimui.sample.DemoSimpleKVStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Before
    public void setUp() {
        Wait.startServer();
    }

    @Test
    public void soundAndVibrationSwitchesFollowTheStoredSettings() {
        LoginActivityTest.login("13800000001", "123456");
        // With vibration stored as 0, the screen opens with sound checked and the off_whole
        // indicator shown.
        DemoSimpleKVStore.setNeedVibration(0);
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        assertTrue(((CheckBox) activity.findViewById(R.id.setting_sound_check)).isChecked());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.off_whole).getVisibility());

        // Each row tap writes the store at once: sound goes to 0 and vibration to 1, and each tap
        // switches which indicator is shown.
        Wait.click(activity.findViewById(R.id.setting_sound_layout));
        assertEquals(0, DemoSimpleKVStore.getNeedSound());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.off_translate).getVisibility());
        Wait.click(activity.findViewById(R.id.setting_vibration_layout));
        assertEquals(1, DemoSimpleKVStore.getNeedVibration());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.on_whole).getVisibility());
    }

    @Test
    public void aTurnedScreenStaysOpenAndTheStackHoldsItsNewInstance() {
        // Earlier tests' setting screens stay on the shared stack; findActivity would give the first.
        for (android.app.Activity earlier; (earlier = ActivityStack.findActivity(SettingActivity.class)) != null; )
            ActivityStack.getInstance().finishActivity(earlier);
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity replaced = controller.get();
        // recreate() destroys the old instance as a configuration change, so it isn't finishing;
        // the stack must then hold the new instance rather than the destroyed one.
        controller.recreate();
        assertFalse(replaced.isFinishing());
        assertSame(controller.get(), ActivityStack.findActivity(SettingActivity.class));
    }

    @Test
    public void statementOpensTheChannelPage() {
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        // No login happens in this test, and the logout entry is expected to be hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.loginout).getVisibility());
        Wait.click(activity.findViewById(R.id.btn_statement));
        Intent web = shadowOf(activity).getNextStartedActivity();
        // The statement page opens in the web screen with sharing turned off through "not_share".
        assertEquals("http://app.study-books.example/app/ZJ00055/statement", web.getStringExtra("extra_url"));
        assertTrue(web.getBooleanExtra("not_share", false));
    }

    @Test
    public void updateCheckOffersTheNewerVersion() {
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        Wait.click(activity.findViewById(R.id.update));
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The dialog title is the newer version's name, and accepting it starts a view intent
        // whose data is the download URL.
        assertEquals("zj00055_v_3.0.3", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        Wait.click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("http://www.learnhub.example/app/zj00055_v_3.0.3.apk",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void logoutClearsTheLoginAndEndsTheSessionAndTheChatLogin() {
        // Account 2 sends a custom message to contact "1" through the chat kit, so after logging
        // in as account 1 the main screen shows 1 unread.
        LoginActivityTest.login("13800000002", "654321");
        LoginActivityTest.login("13800000001", "123456");
        com.alibaba.mobileim.conversation.YWCustomMessageBody hello = new com.alibaba.mobileim.conversation.YWCustomMessageBody();
        hello.setContent("你好");
        com.alibaba.mobileim.YWAPI.getIMKitInstance("2", AppContext.IM_APP_KEY).getConversationService().forwardMsgToContact(
                com.alibaba.mobileim.contact.YWContactFactory.createAPPContact("1", AppContext.IM_APP_KEY),
                com.alibaba.mobileim.conversation.YWMessageChannel.createCustomMessage(hello), null);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals("1", main.unreadCountView.getText().toString());
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        Wait.click(activity.findViewById(R.id.loginout));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        Wait.click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        // The confirmed logout sets result code 223.
        assertEquals(223, shadowOf(activity).getResultCode());
        // The default "x" would make a removed key fail, so these checks require the name and
        // token to be stored as empty strings.
        assertEquals("", PreferenceUtils.getPreference(activity, "user_name", "x"));
        assertEquals("", PreferenceUtils.getPreference(activity, AppContext.TOKEN_KEY, "x"));
        // The session is ended asynchronously, so the test waits for sessionId to clear.
        Wait.until(() -> AppContext.sessionId == null);
        assertNull(AppContext.currentUser);
        // Logout also drops the chat kit and hides the unread badge on the still-open main screen,
        // and a new IMActivity shows im_not_login.
        assertNull(com.taobao.openimui.sample.LoginSampleHelper.getInstance().getIMKit());
        assertEquals(android.view.View.GONE, main.unreadCountView.getVisibility());
        IMActivity home = Robolectric.setupActivity(IMActivity.class);
        assertEquals(home.getString(R.string.im_not_login), ((android.widget.TextView) home.findViewById(R.id.im_state)).getText().toString());
    }

    @Test
    public void logoutWhileTheServerIsDownStillEndsTheSessionInTheApp() {
        LoginActivityTest.login("13800000001", "123456");
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        // Settling first lets the screen's startup requests finish before the server goes down, so
        // only the logout meets the stopped server.
        Wait.settle();
        com.renvevik.server.AppServer.stop();
        Wait.click(activity.findViewById(R.id.loginout));
        Wait.click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        Wait.settle();
        assertNull(AppContext.sessionId);
        // Restarts the server so that later tests aren't left without it.
        Wait.startServer();
    }
}
