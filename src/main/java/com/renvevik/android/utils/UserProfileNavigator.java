/*
 * Decides where a tap on a user leads: to the profile screen when the id matches the stored own
 * user id, to the login screen when the chat kit has no logged-in user, and otherwise to a chat
 * with that user.
 */
package com.renvevik.android.utils;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.mobileim.YWIMKit;
import com.renvevik.android.AppContext;
import com.renvevik.android.activity.LoginActivity;
import com.renvevik.android.activity.UserInfoActivity;
import com.taobao.openimui.sample.LoginSampleHelper;

/**
 * Opens a user from their name or avatar: one's own profile, or a chat with anyone else.
 */
public class UserProfileNavigator {

    public static void openUserProfile(String userId, Activity activity) {
        YWIMKit imKit = LoginSampleHelper.getInstance().getIMKit();
        // The stored id is compared as text. userId must not be null, or this call throws.
        if (userId.equals(String.valueOf(PreferenceUtils.getPreference(activity, AppContext.USER_ID_KEY, "")))) {
            activity.startActivity(new Intent(activity, UserInfoActivity.class));
        } else if (imKit == null || imKit.getIMCore().getLoginUserId() == null) {
            activity.startActivity(new Intent(activity, LoginActivity.class));
        } else {
            activity.startActivity(imKit.getChattingActivityIntent(userId));
        }
    }
}
