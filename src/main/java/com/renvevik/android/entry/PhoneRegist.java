package com.renvevik.android.entry;

/**
 * The registration reply: the new user.
 */
public class PhoneRegist extends ErrorCode {
    /**
     * Null when the reply has no user field.
     */
    private PhoneRegistUser user;

    public PhoneRegistUser getUser() {
        return user;
    }
}
