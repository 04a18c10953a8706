package com.renvevik.android.entry;

import java.util.List;

/**
 * A page of the users who entered the user's invite code.
 */
public class Recommend extends ErrorCode {
    /**
     * Null, not empty, when the reply has no users field.
     */
    private List<RecommendUser> users;

    public List<RecommendUser> getUsers() {
        return users;
    }
}
