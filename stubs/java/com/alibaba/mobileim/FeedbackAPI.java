/*
 * Stand-in for Alibaba's feedback service, which can't be had here: starting it does nothing.
 */
package com.alibaba.mobileim;

import android.app.Application;

public class FeedbackAPI {

    public static void init(Application app, String key) {
    }
}
