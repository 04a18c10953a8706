package com.taobao.openimui.sample;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.event.IWxCallback;

/**
 * Holds the IM kit of the logged-in user and logs it in to the IM service.
 */
public class LoginSampleHelper {
    private static final LoginSampleHelper INSTANCE = new LoginSampleHelper();
    private YWIMKit mIMKit;

    public static LoginSampleHelper getInstance() {
        return INSTANCE;
    }

    public void initIMKit(String userId, String appKey) {
        // Each call replaces any earlier kit.
        mIMKit = YWAPI.getIMKitInstance(userId, appKey);
    }

    public YWIMKit getIMKit() {
        return mIMKit;
    }

    /** Ends the IM login when the user logs out: the kit is dropped. */
    public void logout() {
        // After this, getIMKit returns null until the next login, so callers check for null.
        mIMKit = null;
    }

    public void login_Sample(String userId, String password, String appKey, IWxCallback callback) {
        // A new kit is made for this user and app key before every login.
        initIMKit(userId, appKey);
        mIMKit.getIMCore().login(password, callback);
    }
}
