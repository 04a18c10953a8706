/*
 * Returns the activity's current orientation as its configuration reports it, one of the
 * Configuration ORIENTATION constants.
 */
package com.renvevik.android.utils;

import android.app.Activity;

/**
 * The screen's state: its orientation.
 */
public class DisplayUtils {

    public static int getScreenState(Activity activity) {
        return activity.getResources().getConfiguration().orientation;
    }
}
