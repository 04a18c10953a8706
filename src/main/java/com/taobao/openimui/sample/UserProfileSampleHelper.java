package com.taobao.openimui.sample;

/**
 * Tells the IM how to show the app's users.
 */
public class UserProfileSampleHelper {

    /** The IM stand-in shows users by their ids, so there is nothing to hand it yet. */
    public static void initProfileCallback() {
    }
}
