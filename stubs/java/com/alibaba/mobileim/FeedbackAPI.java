/*
 * Stand-in for Alibaba's feedback service, which can't be had here: its screen is a plain form
 * (FeedbackActivity), open once the service has started.
 */
package com.alibaba.mobileim;

import android.app.Application;
import android.content.Intent;

public class FeedbackAPI {
    private static Application application;

    public static void init(Application app, String key) {
        application = app;
    }

    /** The feedback screen, or null before init. */
    public static Intent getFeedbackActivityIntent() {
        return application == null ? null : new Intent(application, FeedbackActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
