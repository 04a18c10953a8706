package com.renvevik.android.entry;

/**
 * The login reply: the logged-in user.
 */
public class LoginBase extends ErrorCode {
    /**
     * Null when the reply has no user field.
     */
    private LoginUser user;

    public LoginUser getUser() {
        return user;
    }
}
