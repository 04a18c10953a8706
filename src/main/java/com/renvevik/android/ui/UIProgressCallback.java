/*
 * Forwards OSS progress reports to the UI: each report posts the listener queue to the UIHandler,
 * which runs it on its looper's thread.
 */
package com.renvevik.android.ui;

import android.util.Log;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;

public class UIProgressCallback<T> implements OSSProgressCallback<T> {
    private UIHandler handler;
    private RunnableQueue listeners = new RunnableQueue();


    public UIProgressCallback(UIHandler handler) {
        this.handler = handler;
    }

    public UIProgressCallback<T> addListener(Runnable runnable) {
        this.listeners.add(runnable);
        return this;
    }

    @Override
    public void onProgress(T request, long currentSize, long totalSize) {
        Log.d("UIProgressCallback","Run");
        // The sizes are not passed on; listeners run once per report.
        handler.obtainMessage(UIHandler.MSG_RUN, listeners).sendToTarget();
    }
}
