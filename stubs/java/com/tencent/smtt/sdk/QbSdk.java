/*
 * Stand-in for Tencent's X5 browser engine (QbSdk), which can't be had here: the app's web views
 * run on android.webkit, so there is no engine to prepare.
 */
package com.tencent.smtt.sdk;

import android.content.Context;

public class QbSdk {

    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean x5Core);
    }

    public static void initX5Environment(Context context, PreInitCallback callback) {
        if (callback != null) {
            callback.onCoreInitFinished();
            // Always false here; X5 reports whether its core loaded.
            callback.onViewInitFinished(false);
        }
    }
}
