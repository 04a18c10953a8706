/*
 * Covers LoginActivity's three ways into a session: phone and password, SMS registration followed
 * by SetPwdActivity, and QQ through ShareSDK. Other tests use login() to put an account in place.
 * It types into the real fields, clicks, and waits for the progress view to hide, so it returns
 * after a refused login as well as a successful one. A successful login is judged by what it
 * leaves behind: stored name, user id, token and session, AppContext.sessionId, the IM kit's user,
 * and an action_login broadcast.
 */
package com.renvevik.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.renvevik.android.AppContext;
import com.renvevik.android.R;
import com.renvevik.android.Wait;
import com.renvevik.android.utils.PreferenceUtils;
import com.renvevik.server.Accounts;
import com.taobao.openimui.sample.LoginSampleHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() {
        Wait.startServer();
    }

    /** Logs in through the login screen, as a user would; returns the finished screen. */
    public static LoginActivity login(String phone, String password) {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.userEmail)).setText(phone);
        ((EditText) activity.findViewById(R.id.userPwd)).setText(password);
        Wait.click(activity.findViewById(R.id.loginButton));
        Wait.until(() -> activity.findViewById(R.id.progress).getVisibility() == View.GONE);
        return activity;
    }

    private static String pref(String key) {
        // Reads a preference with an empty default, so a missing key compares as an empty string.
        return PreferenceUtils.getPreference(RuntimeEnvironment.getApplication(), key, "").toString();
    }

    @Test
    public void phoneLoginStoresSessionAndLogsInIM() {
        LoginActivity activity = login("13800000001", "123456");
        assertTrue(activity.isFinishing());
        assertEquals(LoginActivity.RESULT_LOGIN_OK, shadowOf(activity).getResultCode());
        assertEquals("小明", pref("user_name"));
        assertEquals("1", pref(AppContext.USER_ID_KEY));
        assertFalse(pref(AppContext.TOKEN_KEY).isEmpty());
        assertNotNull(AppContext.sessionId);
        // The in-memory session id and the stored one must be equal.
        assertEquals(AppContext.sessionId, pref(AppContext.SESSION_ID_KEY));
        assertEquals("1", LoginSampleHelper.getInstance().getIMKit().getIMCore().getLoginUserId());
        assertFalse(IMActivity.imLoginFailed);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(intent -> "action_login".equals(intent.getAction())));
    }

    @Test
    public void emptyFieldOrWrongPasswordIsRefused() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        // With both fields empty, the refusal toast is already shown right after the click, with
        // no wait.
        Wait.click(activity.findViewById(R.id.loginButton));
        assertEquals("账号密码不能为空!", ShadowToast.getTextOfLatestToast());

        activity = login("13800000001", "wrong-password");
        // A wrong password leaves the screen open and shows the server's 密码错误 message as a toast.
        assertFalse(activity.isFinishing());
        assertTrue(ShadowToast.showedToast("密码错误"));
    }

    @Test
    public void registerWithSmsThenSetPasswordLogsIn() {
        // RECEIVE_SMS is granted before the register flow starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECEIVE_SMS);
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        Wait.click(login.findViewById(R.id.register));
        AlertDialog sms = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's view holds the phone field at child 0 and the code field at child 1.
        ViewGroup fields = (ViewGroup) shadowOf(sms).getView();
        ((EditText) fields.getChildAt(0)).setText("13900000077");
        ((EditText) fields.getChildAt(1)).setText("1234");
        Wait.click(sms.getButton(DialogInterface.BUTTON_POSITIVE));

        // SetPwdActivity is started for a result and receives the registered phone in login_phone.
        Intent setPwdIntent = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals("13900000077", setPwdIntent.getStringExtra("login_phone"));
        SetPwdActivity setPwd = Robolectric.buildActivity(SetPwdActivity.class, setPwdIntent).setup().get();
        ((EditText) setPwd.findViewById(R.id.userPwd)).setText("abc");
        ((EditText) setPwd.findViewById(R.id.userPwdAgain)).setText("abcd");
        Wait.click(setPwd.findViewById(R.id.submit_btn));
        // Mismatched entries are rejected first; the length rule is only checked once both entries
        // match.
        assertEquals(setPwd.getString(R.string.pwd_no_equals), ShadowToast.getTextOfLatestToast());
        ((EditText) setPwd.findViewById(R.id.userPwdAgain)).setText("abc");
        Wait.click(setPwd.findViewById(R.id.submit_btn));
        assertTrue(ShadowToast.showedToast(setPwd.getString(R.string.pwd_length)));

        ((EditText) setPwd.findViewById(R.id.userPwd)).setText("secret77");
        ((EditText) setPwd.findViewById(R.id.userPwdAgain)).setText("secret77");
        Wait.click(setPwd.findViewById(R.id.submit_btn));
        Wait.until(setPwd::isFinishing);
        // Result code 221 is what the test expects here. It is handed back to the login screen by
        // hand, because Robolectric does not pass results between activities.
        assertEquals(221, shadowOf(setPwd).getResultCode());

        shadowOf(login).receiveResult(setPwdIntent, 221, shadowOf(setPwd).getResultIntent());
        Wait.until(login::isFinishing);
        assertEquals(LoginActivity.RESULT_LOGIN_OK, shadowOf(login).getResultCode());
        assertEquals("13900000077", pref("user_name"));
    }

    @Test
    public void qqLoginRegistersThePlatformUser() {
        // Authorizing the QQ platform first gives ShareSDK a user id and name to return when the
        // login reads it.
        ShareSDK.getPlatform(RuntimeEnvironment.getApplication(), QQ.NAME).authorize("qq-4711", "QQ小友", "");
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        Wait.click(login.findViewById(R.id.other_login));
        Wait.click(login.findViewById(R.id.qq_login));
        // The confirm dialog's negative button cancels, which shows 取消 and leaves the screen open.
        // The positive button goes on to log in.
        Wait.click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        Wait.until(() -> "取消".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());

        Wait.click(login.findViewById(R.id.qq_login));
        Wait.click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        Wait.until(login::isFinishing);
        assertEquals(LoginActivity.RESULT_LOGIN_OK, shadowOf(login).getResultCode());
        assertEquals("QQ小友", pref("user_name"));
        // A QQ login is stored as login type 4.
        assertEquals(4, PreferenceUtils.getPreference(login, LoginActivity.KEY_LOGIN_TYPE, 0));
        // The server account with the stored user id must carry the QQ name, which shows that the
        // platform user was registered.
        Accounts.User user = Accounts.user(Integer.parseInt(pref(AppContext.USER_ID_KEY)));
        assertEquals("QQ小友", user.name);
    }
}
