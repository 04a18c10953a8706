/*
 * Stand-in for Umeng analytics: records nothing.
 */
package com.analytics.agent;

import android.content.Context;

public class UmengAnalytics {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
