/*
 * Stand-in for OpenIM's core of one account. The IM service keeps each account's password: the
 * first login of an account sets it, a later login must give the same one.
 */
package com.alibaba.mobileim;

import com.alibaba.mobileim.channel.event.IWxCallback;

import java.util.HashMap;
import java.util.Map;

public class YWIMCore {
    private static final Map<String, String> PASSWORDS = new HashMap<>();
    private final String userId;
    private final String appKey;
    private boolean loggedIn;

    YWIMCore(String userId, String appKey) {
        this.userId = userId;
        this.appKey = appKey;
    }

    public void login(String password, IWxCallback callback) {
        String key = appKey + ":" + userId;
        String known = PASSWORDS.get(key);
        if (known == null || known.equals(password)) {
            PASSWORDS.put(key, password);
            loggedIn = true;
            callback.onSuccess();
        } else {
            loggedIn = false;
            callback.onError(1, "password error");
        }
    }

    public String getLoginUserId() {
        return loggedIn ? userId : null;
    }

    String getUserId() {
        return userId;
    }

    static synchronized boolean isKnown(String appKey, String userId) {
        return PASSWORDS.containsKey(appKey + ":" + userId);
    }

    public String getAppKey() {
        return appKey;
    }
}
