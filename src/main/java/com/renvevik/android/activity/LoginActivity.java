/*
 * Signs users in by phone number and password, or through QQ, WeChat or Sina Weibo, and starts SMS
 * phone verification for registration. Each path posts a signed, timestamped form to the server,
 * decrypts and parses the LoginBase reply, keeps the JSESSIONID cookie and stores the user's
 * fields in preferences. It then calls onLoginSuccess, which records name, picture and login type,
 * signs into the IM service with the stored id and IM password, broadcasts the login and finishes
 * with RESULT_LOGIN_OK. Third-party SDK callbacks reach handleMessage through UIHandler. Backing
 * out finishes with RESULT_LOGOUT.
 */
package com.renvevik.android.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;
import cn.smssdk.gui.RegisterPage;

import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mob.tools.utils.UIHandler;
import com.renvevik.android.AppContext;
import com.renvevik.android.R;
import com.renvevik.android.entry.LoginBase;
import com.renvevik.android.entry.LoginUser;
import com.renvevik.android.entry.PhoneRegistUser;
import com.renvevik.android.utils.BookUtils;
import com.renvevik.android.utils.PreferenceUtils;
import com.taobao.openimui.sample.LoginSampleHelper;
import com.taobao.openimui.sample.NotificationInitSampleHelper;
import com.taobao.openimui.sample.UserProfileSampleHelper;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.http.cookie.DbCookieStore;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.login)
public class LoginActivity extends BaseActivity implements Handler.Callback, PlatformActionListener {
    /**
     * Outcome codes carried in Message.arg1 from the ShareSDK callbacks to handleMessage.
     * LOGIN_TYPE_QQ is different: it is a login type, sent as cType and stored under
     * KEY_LOGIN_TYPE.
     */
    public static final int MSG_COMPLETE = 1;
    public static final int MSG_ERROR = 2;
    public static final int MSG_CANCEL = 3;
    public static final int LOGIN_TYPE_QQ = 4;
    public static final int LOGIN_TYPE_OTHER = 5;
    /**
     * Result codes set when this activity finishes. REQUEST_SET_PWD is the request code used when
     * starting SetPwdActivity.
     */
    public static final int RESULT_LOGIN_OK = 220;
    public static final int REQUEST_SET_PWD = 221;
    public static final int RESULT_LOGOUT = 222;
    public static final int REQUEST_CODE_OTHER = 223;
    public static final String EXTRA_LOGIN_RESULT = "login_result";
    public static final String EXTRA_LOGIN_PHONE = "login_phone";
    public static final String KEY_USER_NAME = "user_name";
    public static final String KEY_USER_IMAGE = "user_image";
    public static final String KEY_LOGIN_TYPE = "login_type";
    public static final String ACTION_LOGIN_IM = "login_action_im";
    public static final String ACTION_LOGIN_IM_FAIL = "login_action_im_fail";
    public static final String ACTION_LOGOUT_IM = "loginout_action_im";
    private static final String TAG = "LoginActivity";
    @ViewInject(value = R.id.userEmail)
    EditText accountInput;
    @ViewInject(R.id.third_layout)
    View thirdLayout;
    @ViewInject(R.id.userPwd)
    EditText pwdInput;
    /**
     * 微信登陆按钮
     */
    @ViewInject(R.id.wechatLogin)
    ImageView wechatButton;
    /**
     * 新浪登陆按钮
     */
    @ViewInject(R.id.sinaLogin)
    ImageView sinaButton;
    @ViewInject(R.id.progress)
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the only_qq string resource is exactly "true", the WeChat and Sina buttons are
        // hidden, leaving QQ as the only third-party button shown.
        if("true".equals(getResources().getString(R.string.only_qq))){
            wechatButton.setVisibility(View.GONE);
            sinaButton.setVisibility(View.GONE);
        }
        // Both SDKs are initialised here, before any click handler can use them. ShareSDK is
        // stopped again in onDestroy.
        ShareSDK.initSDK(this);
        SMSSDK.initSDK(this, getResources().getString(R.string.sms_key), getResources().getString(R.string.sms_secret));


    }

    @Event(R.id.back_btn)
    private void onBackClick(View button) {
        logoutAndFinish();
    }

    @Event(R.id.other_login)
    private void onShowThirdLayout(View button) {
        thirdLayout.setVisibility(View.VISIBLE);
    }

    @Event(R.id.loginButton)
    private void userSubmitLogin(View button) {
        String account = accountInput.getText().toString();
        String pwd = pwdInput.getText().toString();
        // An empty account or password ends here with a toast, and no request is sent.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)) {
            Toast.makeText(this, "账号密码不能为空!", Toast.LENGTH_LONG).show();
            return;
        }
        // The password is MD5-hashed before it leaves the device, and loginByPhone signs with this
        // hash rather than the plain text.
        loginByPhone(account, MD5.md5(pwd));
        hideKeyboard();
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        // With no focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        if (focus != null)
            imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Event(R.id.register)
    private void bindPhone(View button) {
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.RECEIVE_SMS);
        // RECEIVE_SMS is requested first. Verification starts only when it is granted; a denial
        // leaves the screen unchanged.
        requestPermission(permissions, true, new PermissionCallback() {
            @Override
            public void onGranted() {
                startSmsVerify();
            }

            @Override
            public void onDenied() {
            }
        });
    }

    private void saveSessionCookie() {
        // The session the login server just set; other hosts keep sessions of their own (a renewal's).
        List<HttpCookie> cookies = DbCookieStore.INSTANCE.get(java.net.URI.create("https://www.renvevik.com/applicationuser/v2/login"));
        // Stops at the first JSESSIONID and keeps it in preferences and in AppContext.sessionId.
        // If there is none, both keep their earlier values.
        for (HttpCookie cookie : cookies) {
            String cookieName = cookie.getName();
            String value = cookie.getValue();
            Log.d(TAG, "onSuccess: cookieName=" + cookieName);
            if ("JSESSIONID".equals(cookieName)) {
                PreferenceUtils.putPreference(LoginActivity.this, AppContext.SESSION_ID_KEY, value);
                AppContext.sessionId = value;
                break;
            }
        }
    }

    /**
     * Shows the progress bar, then posts phone, password, a millisecond timestamp and sign =
     * md5(phone|pwd|cTime). For example, phone "123", pwd "h" and cTime "42" give md5("123|h|42").
     * The reply is handled in the callback below.
     */
    private void loginByPhone(String phone, String pwd) {
        progressBar.setVisibility(View.VISIBLE);
        String api = "https://www.renvevik.com/applicationuser/v2/login";
        RequestParams params = new RequestParams(api);
        String cTime = String.valueOf(System.currentTimeMillis());
        String sign = MD5.md5(phone + "|" + pwd + "|" + cTime);
        params.addBodyParameter("phoneNo", phone);
        params.addBodyParameter("pwd", pwd);
        params.addBodyParameter("cTime", cTime);
        params.addBodyParameter("sign", sign);
        Log.d(TAG, "regedit:RequestParams " + api);
        x.http().post(params, new CommonCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    progressBar.setVisibility(View.GONE);
                    // The reply body is decrypted before Gson parses it. Any failure from here on,
                    // such as an unreadable body or a null user, lands in the catch and is only
                    // printed, leaving the user on this screen.
                    String serverResult = BookUtils.decryptJson(response);
                    LoginBase loginBase = new Gson().fromJson(serverResult, new TypeToken<LoginBase>() {
                    }.getType());
                    // The cookie is saved whatever the error code is, before the code is checked.
                    saveSessionCookie();
                    if (loginBase.getErrorCode() == 0) {
                        Log.d(TAG, "onSuccess: ErrorCode() == 0");
                        LoginUser user = loginBase.getUser();

                        String userImg = user.getUSER_PHOTO();
                        if (userImg == null) {
                            userImg = "";
                        }
                        saveUserInfo(user);
                        // Phone logins record login type 1. saveUserInfo must run first, because
                        // loginIM inside onLoginSuccess reads the user id and IM password it
                        // stores.
                        onLoginSuccess(user.getUSER_NAME(), userImg, 1);
                    } else {
                        // Shows the server's own error text.
                        Toast.makeText(LoginActivity.this, loginBase.getErrorInfo(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(LoginActivity.this, "登录失败！", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                progressBar.setVisibility(View.GONE);

            }

            @Override
            public void onFinished() {
                // onFinished runs after success, error or cancel, so the bar is hidden on every
                // outcome.
                progressBar.setVisibility(View.GONE);

            }
        });
    }

    /**
     * Persists the fields later read by loginIM and other screens. The numeric user id is stored
     * as a string, and a null photo becomes an empty string.
     */
    private void saveUserInfo(LoginUser user) {
        PreferenceUtils.putPreference(LoginActivity.this, "shared_code", user.getSHARED_CODE());
        PreferenceUtils.putPreference(LoginActivity.this, AppContext.TOKEN_KEY, user.getTOKEN());
        PreferenceUtils.putPreference(LoginActivity.this, AppContext.USER_ID_KEY, user.getUSER_ID() + "");
        PreferenceUtils.putPreference(LoginActivity.this, AppContext.KEY_USER_ACCOUNT, user.getUSER_ACCOUNT());
        PreferenceUtils.putPreference(LoginActivity.this, AppContext.IM_PASSWORD_KEY, user.getIM_ACCOUNT_PWD());
        String userImage = user.getUSER_PHOTO() == null ? "" : user.getUSER_PHOTO();
        PreferenceUtils.putPreference(LoginActivity.this, AppContext.USER_PHOTO_KEY, userImage);
    }

    private void startSmsVerify() {
        // Uses the SMSSDK's stock registration page to verify a phone number by code.
        RegisterPage gui = new RegisterPage();
        // 注册回调监听接口
        gui.setRegisterCallback(new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                // On completion, data is a map holding "country" and "phone". Only the phone is
                // passed on to SetPwdActivity, whose result comes back to onActivityResult under
                // REQUEST_SET_PWD. Other results are ignored.
                if (result == SMSSDK.RESULT_COMPLETE) {
                    HashMap<String, Object> phoneMap = (HashMap<String, Object>) data;
                    String country = (String) phoneMap.get("country");
                    String phone = (String) phoneMap.get("phone");
                    Log.d(TAG, "afterEvent:country " + country);
                    Log.d(TAG, "afterEvent:phone " + phone);
                    Intent intent = new Intent(LoginActivity.this, SetPwdActivity.class);
                    intent.putExtra(EXTRA_LOGIN_PHONE, phone);
                    startActivityForResult(intent, REQUEST_SET_PWD);
                }
            }
        });
        gui.show(this);
    }

    private void sendLoginBroadcast() {
        // Sends a plain broadcast with action "action_login" and no extras.
        Intent loginIntent = new Intent("action_login");
        sendBroadcast(loginIntent);
    }

    @Event(R.id.qq_login)
    private void onQqClick(View button) {
        progressBar.setVisibility(View.VISIBLE);
        Platform qq = ShareSDK.getPlatform(this, QQ.NAME);
        qq.setPlatformActionListener(this);
        // showUser(null) asks the platform for the current user's profile, authorising first when
        // needed. The outcome arrives in onComplete, onError or onCancel below.
        qq.showUser(null);
    }

    @Event(R.id.wechatLogin)
    private void onWechatClick(View button) {
        progressBar.setVisibility(View.VISIBLE);
        Platform wechat = ShareSDK.getPlatform(this, Wechat.NAME);
        wechat.setPlatformActionListener(this);
        wechat.showUser(null);
    }

    @Event(R.id.sinaLogin)
    private void onSinaClick(View button) {
        progressBar.setVisibility(View.VISIBLE);
        Platform sina = ShareSDK.getPlatform(this, SinaWeibo.NAME);
        sina.setPlatformActionListener(this);
        sina.showUser(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ShareSDK.stopSDK(this);
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
        // Each outcome is packed into a Message (arg1 outcome, arg2 action, obj platform) and
        // delivered through UIHandler to handleMessage, where the views are updated.
        Message msg = new Message();
        msg.arg1 = MSG_COMPLETE;
        msg.arg2 = action;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        throwable.printStackTrace();
        Message msg = new Message();
        msg.arg1 = MSG_ERROR;
        msg.arg2 = action;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onCancel(Platform platform, int action) {
        Message msg = new Message();
        msg.arg1 = MSG_CANCEL;
        msg.arg2 = action;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The bar is hidden first for every outcome. A platform that is not valid is only logged
        // and reported as unhandled, even for MSG_COMPLETE. Otherwise the outcome is dispatched
        // and true is returned.
        progressBar.setVisibility(View.GONE);
        boolean flag = false;
        Platform platform = (Platform) msg.obj;
        if (!platform.isValid()) {
            Log.d(TAG, "handleMessage: " + msg);
            flag = false;
        } else {
            switch (msg.arg1) {
                case MSG_COMPLETE: {
                    loginWithPlatform(platform);
                }
                break;
                case MSG_CANCEL: {
                    Toast.makeText(this, "取消", Toast.LENGTH_LONG).show();
                }
                break;
                case MSG_ERROR: {
                    Toast.makeText(this, "失败", Toast.LENGTH_LONG).show();
                }
                break;
            }
            flag = true;
        }
        return flag;
    }

    private void loginWithPlatform(Platform platform) {
        if (platform != null) {
            // The profile values come from the platform's local store, which showUser filled.
            String uid = platform.getDb().getUserId();
            Log.d(TAG, "platFormLogin: userId=" + uid);
            String userImage = platform.getDb().getUserIcon();
            String userName = platform.getDb().getUserName();
            Log.d(TAG, "platFormLogin: userName=" + userName);
            Log.d(TAG, "platFormLogin: userImage=" + userImage);
            String platformName = platform.getDb().getPlatformNname();
            int type = -1;

            // Maps the platform to the cType value: QQ 4, WeChat 2, Sina Weibo 3, anything else
            // -1. This value is sent to the server, is part of the sign and is later stored under
            // KEY_LOGIN_TYPE.
            if (platformName.equals(QQ.NAME)) {
                type = LoginActivity.LOGIN_TYPE_QQ;
            } else if (platformName.equals(Wechat.NAME)){
                type = 2;
            }else if (platformName.equals(SinaWeibo.NAME)){
                type = 3;
            }
            thirdPartyLogin(uid, userName, userImage, type);
        }
    }

    /**
     * Final step shared by every login path. It saves the display name, picture and type, then
     * starts the IM login, whose result arrives later by callback. It then announces the login and
     * closes this screen with RESULT_LOGIN_OK.
     */
    private void onLoginSuccess(String userName, String userImage, int type) {
        progressBar.setVisibility(View.GONE);
        Log.d(TAG, "login: ----");
        PreferenceUtils.putPreference(LoginActivity.this, LoginActivity.KEY_USER_NAME, userName);
        PreferenceUtils.putPreference(LoginActivity.this, LoginActivity.KEY_USER_IMAGE, userImage);
        PreferenceUtils.putPreference(LoginActivity.this, LoginActivity.KEY_LOGIN_TYPE, type);
        loginIM();

        sendLoginBroadcast();
        Intent data = new Intent();
        LoginActivity.this.setResult(RESULT_LOGIN_OK, data);
        finish();
        Log.d(TAG, "login: finish()");
    }

    // 第三方登录：sign 为 userName|id|cTime|loginType 的 md5 值
    private void thirdPartyLogin(final String id, final String userName, final String userImage, final int loginType) {
        // Posts the platform user id, name, picture and type together with the timestamp and sign.
        // The reply is decoded as the same LoginBase shape used by phone login.
        progressBar.setVisibility(View.VISIBLE);
        String cTime = String.valueOf(System.currentTimeMillis());
        String sign = MD5.md5(userName + "|" + id + "|" + cTime + "|" + loginType);
        String api = "https://www.renvevik.com/applicationuser/v2/appthirdPartRegedit";
        RequestParams params = new RequestParams(api);
        params.addBodyParameter("appid", id);
        params.addBodyParameter("userName", userName);
        params.addBodyParameter("userimage", userImage);
        params.addBodyParameter("cType", loginType + "");
        params.addBodyParameter("cTime", cTime);
        params.addBodyParameter("sign", sign);
        Log.d(TAG, "regedit:RequestParams " + params);
        x.http().post(params, new CommonCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // onResponse is a helper on this callback, not an override.
                onResponse(response);
            }

            public void onResponse(String response) {
                progressBar.setVisibility(View.GONE);
                try {
                    String serverResult = BookUtils.decryptJson(response);
                    LoginBase loginBase = new Gson().fromJson(serverResult, new TypeToken<LoginBase>() {
                    }.getType());
                    saveSessionCookie();
                    if (loginBase.getErrorCode() == 0) {
                        LoginUser user = loginBase.getUser();
                        saveUserInfo(user);
                        // The photo is passed on as returned, without the empty-string
                        // substitution that the phone path applies before onLoginSuccess.
                        onLoginSuccess(user.getUSER_NAME(), user.getUSER_PHOTO(), loginType);
                    } else {
                        // Server-side errors here show a generic failure toast instead of the
                        // server's error text.
                        Toast.makeText(LoginActivity.this, "登录失败！", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(LoginActivity.this, "登录失败！", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                progressBar.setVisibility(View.GONE);

            }

            @Override
            public void onFinished() {
                progressBar.setVisibility(View.GONE);

            }
        });

    }

    public void loginIM() {
        // Reads the id and IM password written by saveUserInfo. If either is empty, or the IM
        // channel reports no network, the IM login is skipped with no notice.
        String userId = String.valueOf(PreferenceUtils.getPreference(LoginActivity.this, AppContext.USER_ID_KEY, ""));
        String userPwd = String.valueOf(PreferenceUtils.getPreference(LoginActivity.this, AppContext.IM_PASSWORD_KEY, ""));
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(userPwd))
            return ;
        String appKey = AppContext.IM_APP_KEY;
        if (YWChannel.getInstance().getNetWorkState().isNetWorkNull())
            return ;
        // The IM kit, profile callback and notifications are set up before login_Sample starts the
        // IM sign-in.
        LoginSampleHelper.getInstance().initIMKit(userId, appKey);
        UserProfileSampleHelper.initProfileCallback();
        NotificationInitSampleHelper.init();
        Log.d(TAG, "loginIM: start_login");
        LoginSampleHelper.getInstance().login_Sample(userId, userPwd, appKey, new IWxCallback() {
            @Override
            public void onSuccess(Object... arg0) {
                // The outcome is broadcast and also kept in the static IMActivity.imLoginFailed
                // flag.
                sendBroadcast(new Intent(LoginActivity.ACTION_LOGIN_IM));
                IMActivity.imLoginFailed = false;
                Log.d(TAG, "login_Sample onSuccess: ");
            }

            @Override
            public void onProgress(int arg0) {
            }

            @Override
            public void onError(int arg0, String arg1) {
                sendBroadcast(new Intent(LoginActivity.ACTION_LOGIN_IM_FAIL));
                IMActivity.imLoginFailed = true;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without data are ignored. A request code equal to RESULT_LOGIN_OK completes
        // login from the PhoneRegistUser extra with an empty picture and type 1, without
        // saveUserInfo. For REQUEST_SET_PWD, the phone and password from SetPwdActivity go to
        // loginByPhone as given.
        if (data != null) {
            if (requestCode == RESULT_LOGIN_OK) {
                PhoneRegistUser user = (PhoneRegistUser) data.getSerializableExtra(EXTRA_LOGIN_RESULT);
                onLoginSuccess(user.getUSER_NAME(), "", 1);
            } else if (requestCode == REQUEST_SET_PWD) {
                String phoneNo = data.getStringExtra(SetPwdActivity.EXTRA_PHONE_NO);
                String phonePwd = data.getStringExtra(SetPwdActivity.EXTRA_PHONE_PWD);
                loginByPhone(phoneNo, phonePwd);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // A first back press (repeat count 0) sets RESULT_LOGOUT and finishes, then still runs the
        // default back handling, and the event is consumed by returning true. Repeated key events
        // go to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            logoutAndFinish();
            onBackPressed();
        } else
            result = super.onKeyDown(keyCode, event);
        return result;
    }

    /**
     * Shared by the back button and the back key. It sets RESULT_LOGOUT so the caller receives a
     * result distinct from RESULT_LOGIN_OK.
     */
    public void logoutAndFinish() {
        progressBar.setVisibility(View.GONE);
        Intent data = new Intent();
        LoginActivity.this.setResult(RESULT_LOGOUT, data);
        finish();
    }
}
