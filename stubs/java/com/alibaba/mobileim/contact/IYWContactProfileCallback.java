/*
 * Stand-in for OpenIM's profile callback: the app tells the IM the name and avatar of a user.
 */
package com.alibaba.mobileim.contact;

public interface IYWContactProfileCallback {
    /** The user's profile, or null when the app doesn't know it. */
    IYWContact onFetchContactInfo(String userId);
}
