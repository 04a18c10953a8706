package com.renvevik.android;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric's package manager can't say which package is the SDK sandbox, which ActivityThread
 * asks when an activity starts inside another (the shelf tab's LocalActivityManager). No activity
 * of this app is an SDK-sandbox activity.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
    /**
     * Replaces the framework's static check for every activity start in tests that use this
     * shadow.
     */
    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        // Always false, so every intent is started as an ordinary activity.
        return false;
    }
}
