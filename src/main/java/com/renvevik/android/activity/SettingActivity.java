/*
 * Hosts the settings screen: logout, the statement and about web pages, an update check, the app
 * version, and two toggles for IM message sound and vibration. Each toggle click writes the new
 * state to the notification helper and to DemoSimpleKVStore, flips the field, and swaps the
 * matching on/off views. onResume reads the stored flags back into those fields, so the screen
 * always starts from the stored values. Logout asks for confirmation, clears the stored login
 * preferences, broadcasts the change, drops any linked share account, and fires a server logout
 * request before closing with a result code.
 */
package com.renvevik.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.renvevik.android.AppContext;
import com.renvevik.android.R;
import com.renvevik.android.update.AppUpdater;
import com.renvevik.android.utils.BookUtils;
import com.renvevik.android.utils.PreferenceUtils;
import com.taobao.openimui.sample.DemoSimpleKVStore;
import com.taobao.openimui.sample.LoginSampleHelper;
import com.taobao.openimui.sample.NotificationInitSampleHelper;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_setting)
public class SettingActivity extends BaseActivity {

    private static final String TAG = "SettingActivity";

    /**
     * Hidden in onCreate when isLoggedIn finds neither a user name nor a user image stored.
     */
    @ViewInject(R.id.loginout)
    private Button logoutButton;



    @ViewInject(R.id.current_version)
    private TextView versionText;

    @ViewInject(R.id.setting_sound_check)
    private CheckBox soundCheck;

    @ViewInject(R.id.setting_vibration_check)
    private CheckBox vibrationCheck;

    @ViewInject(R.id.on_translate)
    public TextView onTranslateView;

    @ViewInject(R.id.tag_on_translate)
    public ImageView onTranslateTag;

    @ViewInject(R.id.off_translate)
    public TextView offTranslateView;

    @ViewInject(R.id.tag_off_translate)
    public ImageView offTranslateTag;


    @ViewInject(R.id.on_whole)
    public TextView onWholeView;

    @ViewInject(R.id.tag_on_whole)
    public ImageView onWholeTag;

    @ViewInject(R.id.off_whole)
    public TextView offWholeView;

    @ViewInject(R.id.tag_off_whole)
    public ImageView offWholeTag;

    @ViewInject(R.id.setting_sound_layout)
    public View soundLayout;

    @ViewInject(R.id.setting_vibration_layout)
    public View vibrationLayout;

    /**
     * Mirror of the stored sound flag; refreshToggleState loads it and onSoundToggle flips it
     * after writing the new value out.
     */
    boolean soundEnabled;
    /**
     * Mirror of the stored vibration flag, kept the same way as soundEnabled.
     */
    boolean vibrationEnabled;
    /**
     * Created in onCreate and used only by the toggle handlers, which a user can reach only after
     * onCreate has run.
     */
    private NotificationInitSampleHelper notificationHelper;


    @Event(R.id.loginout)
    private void onLogoutClick(View view) {
        showLogoutDialog();
    }

    @Event(R.id.btn_statement)
    private void onStatementClick(View view) {
        openWebPage("/statement");
    }

    @Event(R.id.btn_about)
    private void onAboutClick(View view) {
        openWebPage("/about");
    }


    @Event(R.id.setting_sound_layout)
    private void onSoundToggle(View view) {
        // The helper, the check box and the store all take the negated old value before the field
        // itself flips. For example, with soundEnabled false, the helper gets true, the box is
        // checked, the store gets 1, the field becomes true and the "on" views show.
        notificationHelper.setNeedSound(!this.soundEnabled);
        this.soundCheck.setChecked(!this.soundEnabled);
        DemoSimpleKVStore.setNeedSound(!this.soundEnabled ? 1 : 0);
        soundEnabled = !soundEnabled;
        updateTranslateViews(this.soundEnabled);
    }

    /**
     * Exactly one pair is visible at a time: the "on" text and tag when enable is true, otherwise
     * the "off" text and tag.
     */
    private void updateTranslateViews(boolean enable) {
        if (enable) {
            onTranslateView.setVisibility(View.VISIBLE);
            offTranslateTag.setVisibility(View.GONE);
            offTranslateView.setVisibility(View.GONE);
            onTranslateTag.setVisibility(View.VISIBLE);

        } else {
            onTranslateView.setVisibility(View.GONE);
            offTranslateTag.setVisibility(View.VISIBLE);
            offTranslateView.setVisibility(View.VISIBLE);
            onTranslateTag.setVisibility(View.GONE);
        }
    }

    @Event(R.id.setting_vibration_layout)
    private void onVibrationToggle(View view) {
        // Same order as onSoundToggle: everything outside takes the negated old value, and then
        // the field flips. The vibration flag is stored as 1 for on and 0 for off.
        notificationHelper.setNeedVibrator(!this.vibrationEnabled);
        this.vibrationCheck.setChecked(!this.vibrationEnabled);
        DemoSimpleKVStore.setNeedVibration(!this.vibrationEnabled ? 1 : 0);
        vibrationEnabled = !vibrationEnabled;
        updateWholeViews(this.vibrationEnabled);
    }

    /**
     * Shows the "on" text and tag for true, or the "off" pair for false, for the vibration row.
     */
    private void updateWholeViews(boolean enable) {
        if (enable) {
            onWholeView.setVisibility(View.VISIBLE);
            offWholeTag.setVisibility(View.GONE);
            offWholeView.setVisibility(View.GONE);
            onWholeTag.setVisibility(View.VISIBLE);

        } else {
            onWholeView.setVisibility(View.GONE);
            offWholeTag.setVisibility(View.VISIBLE);
            offWholeView.setVisibility(View.VISIBLE);
            onWholeTag.setVisibility(View.GONE);
        }
    }


    /**
     * The URL is the site base, the upper-cased suny_channel string resource and the page path, so
     * "/about" is appended last. EXTRA_NOT_SHARE tells WebActivity not to offer sharing.
     */
    private void openWebPage(String page) {
        Intent intent = new Intent(this, WebActivity.class);
		String url = "http://app.study-books.example/app/" + getResources().getString(R.string.suny_channel).toUpperCase() + page;
        intent.putExtra("extra_url", url);
        intent.putExtra(WebActivity.EXTRA_NOT_SHARE,true);
        startActivity(intent);
    }


    @Event(R.id.back_btn)
    private void onBackClick(View view) {
        finish();
    }

    @Event(R.id.update)
    private void onUpdateClick(View view) throws PackageManager.NameNotFoundException {
        // A new AppUpdater is built on each click; checkUpdate(true) does the rest.
        AppUpdater appUpdate = new AppUpdater(SettingActivity.this);
        appUpdate.checkUpdate(true);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!isLoggedIn()) {
            logoutButton.setVisibility(View.GONE);
        }

        // ShareSDK must be initialised here before removeShareAccount asks it for a Platform at
        // logout.
        ShareSDK.initSDK(this);

        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo = null;
        try {
            // Flags 0 asks only for basic package info; versionName goes straight to the version
            // label. Failure leaves the label unchanged.
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            String version = packInfo.versionName;
            versionText.setText(version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        notificationHelper = new NotificationInitSampleHelper(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so values changed on another screen show up when the user comes
        // back here.
        refreshToggleState();
    }

    private void refreshToggleState() {
        // When the IM kit or its core is absent, both toggle rows are hidden and the fields keep
        // their previous values. Otherwise a stored value of exactly 1 means enabled, and any
        // other value means disabled.
        if (LoginSampleHelper.getInstance().getIMKit()==null||LoginSampleHelper.getInstance().getIMKit().getIMCore()==null){
            soundLayout.setVisibility(View.GONE);
            vibrationLayout.setVisibility(View.GONE);
        }else {
            soundEnabled = DemoSimpleKVStore.getNeedSound()==1;
            vibrationEnabled = DemoSimpleKVStore.getNeedVibration()==1;
            soundCheck.setChecked(soundEnabled);
            vibrationCheck.setChecked(vibrationEnabled);
            updateTranslateViews(soundEnabled);
            updateWholeViews(vibrationEnabled);
        }
    }

    /**
     * 退出登录对话框
     */
    private void showLogoutDialog() {
        new AlertDialog.Builder(this)
                .setMessage("确定要退出登录吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Blanks every stored login field, including the session id. isLoggedIn
                        // reads the name and image keys, so after this it returns false.
                        PreferenceUtils.putPreference(SettingActivity.this, LoginActivity.KEY_USER_NAME, "");
                        PreferenceUtils.putPreference(SettingActivity.this, LoginActivity.KEY_USER_IMAGE, "");
                        PreferenceUtils.putPreference(SettingActivity.this, AppContext.USER_ID_KEY, "");
                        PreferenceUtils.putPreference(SettingActivity.this, AppContext.KEY_USER_ACCOUNT, "");
                        PreferenceUtils.putPreference(SettingActivity.this, AppContext.TOKEN_KEY, "");
                        PreferenceUtils.putPreference(SettingActivity.this,AppContext.SESSION_ID_KEY,"");
                        // Order matters: the broadcast goes out first, then logout() still reads
                        // AppContext.sessionId for its request header before clearing it.
                        sendBroadcast(new Intent("action_login"));

                        logout();
                        sendBroadcast(new Intent(LoginActivity.ACTION_LOGOUT_IM));
                        Intent backIntent = new Intent();
                        // The caller gets result code 223 with an empty intent when the user has
                        // logged out.
                        SettingActivity.this.setResult(223, backIntent);
                        finish();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }


    //清空分享账户
    private void removeShareAccount() {
        // The stored login type picks the platform: 2 is Wechat, 3 SinaWeibo and 4 QQ. Any other
        // value, including the default 0, leaves platform null and nothing is removed.
        int type = (Integer) PreferenceUtils.getPreference(x.app(), LoginActivity.KEY_LOGIN_TYPE, Integer.valueOf(0));
        Platform platform = null;
        switch (type) {
            case 2://微信
                platform = ShareSDK.getPlatform(this, Wechat.NAME);
                break;
            case 3:
                //新浪微博
                platform = ShareSDK.getPlatform(this, SinaWeibo.NAME);
                break;
            case 4:
                //qq
                platform = ShareSDK.getPlatform(this, QQ.NAME);
                break;
        }
        if (platform != null) {
            // Accounts are removed only when the platform reports a valid authorisation.
            if (platform.isValid()) {
                platform.removeAccount();
            }
        }
    }

    /**
     * 用户注销
     */
    private void logout() {
        // Runs before the session is cleared, but it reads only the login type preference, which
        // the dialog does not blank.
        removeShareAccount();
        String url = "https://www.study-books.example/applicationuser/v2/userLogout";
        RequestParams params = new RequestParams(url);
        // The session id is read into the header now; the lines after this null it, so this is the
        // last point where it is available.
        params.addHeader("Cookie", "JSESSIONID=" + AppContext.sessionId);
        params.addHeader("Content-Type", "application/json;charset=UTF-8");
        Log.d(TAG, "loadBook: url=" + params.toString());
        // The request holds the session now: the in-memory session and user are cleared here,
        // whether or not the server answers.
        AppContext.sessionId = null;
        AppContext.currentUser = null;
        PreferenceUtils.putPreference(SettingActivity.this, AppContext.SESSION_ID_KEY, "");

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                handleLogoutResponse(result);
            }

            // The reply is only decrypted and logged; nothing in the app's state depends on it.
            public void handleLogoutResponse(String result) {
                try {

                    String json = BookUtils.decryptJson(result);
                    Log.d(TAG, "onSuccess: +" + json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Errors, cancellation and completion are ignored, because local logout is already
            // done before the request returns.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 判断是否已经登陆
     */
    private boolean isLoggedIn() {
        // Counts as logged in when either the user name or the user image preference is non-empty;
        // only both empty means logged out.
        String userName = PreferenceUtils.getPreference(x.app(), LoginActivity.KEY_USER_NAME, "").toString();
        String userImage = PreferenceUtils.getPreference(x.app(), LoginActivity.KEY_USER_IMAGE, "").toString();
        if (TextUtils.isEmpty(userName) && TextUtils.isEmpty(userImage)) {
            return false;
        }
        return true;
    }


}
