/*
 * Shows the user's profile area and a menu of entries for questions, settings, messages, score,
 * feedback and sharing. refreshUserInfo reads the login state from preferences. It runs when the
 * view is created and again whenever an "action_login" broadcast arrives through the receiver
 * registered in onCreate and unregistered in onDestroy. Entries that need a logged-in user send
 * logged-out users to LoginActivity through the activity's startActivityForResult. onStart copies
 * the unread count and its visibility from MainActivity's badge.
 */
package com.renvevik.android.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.FeedbackAPI;
import com.renvevik.android.AppContext;
import com.renvevik.android.R;
import com.renvevik.android.activity.IMActivity;
import com.renvevik.android.activity.LoginActivity;
import com.renvevik.android.activity.MainActivity;
import com.renvevik.android.activity.MyQuestionActivity;
import com.renvevik.android.activity.ScoreActivity;
import com.renvevik.android.activity.SettingActivity;
import com.renvevik.android.activity.UserInfoActivity;
import com.renvevik.android.utils.PreferenceUtils;
import com.renvevik.android.utils.ShareUtils;
import com.renvevik.android.widget.CircleView;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_module4)
public class ModuleDFragment extends BaseFragment {
    @ViewInject(R.id.user_icon)
    CircleView userIcon;
    @ViewInject(R.id.login_txt)
    TextView loginText;
    @ViewInject(R.id.login_txt1)
    TextView accountText;

    /**
     * Request code for the login launched from the question entry; the avatar and name entries use
     * 220 instead.
     */
    public static final int loginRequestCode = 123;
    private static final String logTag = ModuleDFragment.class.getSimpleName();
    @ViewInject(R.id.login_txt2)
    TextView detailText;
    @ViewInject(R.id.msg_unread)
    public TextView unreadMsgText;
    private LoginStateReceiver loginReceiver;
    /**
     * Built in onCreate, so it is ready before onViewCreated first binds the avatar.
     */
    private ImageOptions imageOptions;
    /**
     * userName and userImageUrl are cached from preferences by refreshUserInfo, and empty strings
     * mean no user is logged in.
     */
    private String userName;
    private String userImageUrl;

    @Event(R.id.user_icon)
    private void onAvatarClick(View view) {
        onUserAreaClick();
    }

    @Event(R.id.login_txt)
    private void onLoginTextClick(View view) {
        onUserAreaClick();
    }

    @Event(R.id.quanzi)
    private void onMyQuestionClick(View view) {
        // Either value being empty counts as logged out here, so a user with a name but no image
        // is sent to log in.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(userImageUrl)) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            // Started from the activity, so the result goes to the activity's onActivityResult
            // under loginRequestCode.
            getActivity().startActivityForResult(intent, loginRequestCode);
        } else {
            openMyQuestions();
        }
    }

    public void openMyQuestions() {
        Intent intent = new Intent(getActivity(), MyQuestionActivity.class);
        startActivity(intent);
    }

    private void onUserAreaClick() {
        // Unlike the question entry, this asks for login only when both values are empty; a name
        // or an image alone opens UserInfoActivity.
        if (TextUtils.isEmpty(userName) && TextUtils.isEmpty(userImageUrl)) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            getActivity().startActivityForResult(intent, 220);
        } else {
            Intent intent = new Intent(getActivity(), UserInfoActivity.class);
            startActivity(intent);
        }
    }

    @Event(R.id.launch_setting)
    private void onSettingClick(View view) {
        Intent setting = new Intent(getActivity(), SettingActivity.class);
        // Started for a result with code 223, through the activity.
        getActivity().startActivityForResult(setting, 223);
    }

    @Event(R.id.message)
    private void onImClick(View view) {
        Intent intent = new Intent(getActivity(), IMActivity.class);
        startActivity(intent);
    }

    @Event(R.id.score)
    private void onScoreClick(View view) {
        Intent intent = new Intent(getActivity(), ScoreActivity.class);
        startActivity(intent);
    }

    @Event(R.id.feedback)
    private void onFeedbackClick(View view) {
        Intent feedback = FeedbackAPI.getFeedbackActivityIntent();
        // The feedback intent can be null, and then the tap does nothing.
        if (feedback != null) {
            startActivity(feedback);
        }
    }

    @Event(R.id.share_button)
    private void onShareClick(View view) {
        // Shares a fixed slogan, a download link built from the application context, and a fixed
        // image link.
        String shareContent = "手机、平板秒变学习机！";
        String downloadUrl = ShareUtils.buildDownloadUrl(x.app());
        ShareUtils.showShareDialog(getActivity(), shareContent, downloadUrl, "https://pic1.zhimg.com/v2-c42915225ecbc47f6af3336ccc9e2a74_xl.jpg");
    }

    public void refreshUserInfo() {
        // Defaults of "" make a missing preference read as logged out instead of null.
        userName = PreferenceUtils.getPreference(x.app(), LoginActivity.KEY_USER_NAME, "").toString();
        userImageUrl = PreferenceUtils.getPreference(x.app(), LoginActivity.KEY_USER_IMAGE, "").toString();
        // The fields are refreshed even when the view does not exist yet, such as from a
        // broadcast, but the views are touched only once injection has set loginText.
        if (loginText != null) {
            String account = String.valueOf(PreferenceUtils.getPreference(x.app(), AppContext.KEY_USER_ACCOUNT, ""));
            if (!TextUtils.isEmpty(userName)) {
                // The name is followed by an opening bracket and an account label, and accountText
                // beside it shows the stored account.
                loginText.setText(userName + "(账号:");
                accountText.setVisibility(View.VISIBLE);
                accountText.setText(account);
                detailText.setVisibility(View.VISIBLE);
            } else {
                // In this branch userName is already empty, so the login prompt appears only when
                // the image URL is empty too; with an image but no name, the label keeps its
                // previous text.
                if (TextUtils.isEmpty(userName) && TextUtils.isEmpty(userImageUrl)) {
                    loginText.setText(getResources().getString(R.string.click_login));
                }
                accountText.setVisibility(View.GONE);
                detailText.setVisibility(View.GONE);
            }
            // The avatar is bound even when the URL is empty; imageOptions supplies the same
            // default picture for loading and failure.
            x.image().bind(userIcon, userImageUrl, imageOptions, null);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshUserInfo();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageOptions = new ImageOptions.Builder()
                .setPlaceholderScaleType(ImageView.ScaleType.MATRIX)
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setLoadingDrawableId(R.mipmap.default_sdk_login)
                .setFailureDrawableId(R.mipmap.default_sdk_login)
                .build();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_login");
        loginReceiver = new LoginStateReceiver();
        // Registered on the activity rather than the fragment's context, and unregistered on the
        // same activity in onDestroy.
        getActivity().registerReceiver(loginReceiver, filter);
    }

    @Override
    public void onStart() {
        super.onStart();
        refreshUnreadMessages();
    }

    // Mirrors the unread message badge shown by the main activity
    private void refreshUnreadMessages() {
        // Requires the host to be MainActivity. Because onStart calls this each time the fragment
        // starts, the copy is refreshed on return.
        MainActivity activity = (MainActivity) getActivity();
        Log.d(logTag, "setMsgUnread: ");
        if (unreadMsgText != null && activity.unreadCountView != null) {
            String text = activity.unreadCountView.getText().toString();
            Log.d(logTag, "setMsgUnread: text=" + text);
            unreadMsgText.setText(text);
            // Visibility is copied too, so a hidden main badge also hides this one.
            unreadMsgText.setVisibility(activity.unreadCountView.getVisibility());
        }
    }

    /**
     * Any broadcast with the "action_login" action rereads the preferences and redraws the user
     * area.
     */
    class LoginStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            refreshUserInfo();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration made in onCreate so the activity stops delivering login
        // broadcasts to a destroyed fragment.
        getActivity().unregisterReceiver(loginReceiver);
    }
}
