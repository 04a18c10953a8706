package com.renvevik.android.entry;

/**
 * The profile reply: the user's profile.
 */
public class LoadUserInfoBase extends ErrorCode {
    /**
     * Null when the reply has no user field.
     */
    private LoadUserInfo user;

    public LoadUserInfo getUser() {
        return user;
    }
}
