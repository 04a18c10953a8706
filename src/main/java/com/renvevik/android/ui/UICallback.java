/*
 * Adapts OSS request completion to the UI. Listeners are collected in a success queue and a
 * failure queue, and when the SDK reports the outcome, the matching queue is handed to a
 * UIHandler, which casts it to Runnable and runs it on its looper's thread.
 */
package com.renvevik.android.ui;

import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;

public class UICallback<T1 extends OSSRequest,T2 extends OSSResult> implements OSSCompletedCallback<T1, T2> {
    private UIHandler handler;
    private RunnableQueue successRunnables;
    private RunnableQueue failureRunnables;

    public UICallback(UIHandler handler) {
        this.successRunnables = new RunnableQueue();
        this.failureRunnables = new RunnableQueue();
        this.handler = handler;
    }

    /**
     * Null arguments are skipped, and the callback is returned for chaining.
     */
    public UICallback<T1, T2> addListeners(Runnable successRunnable, Runnable failureRunnable) {
        if (successRunnable != null) {
            this.successRunnables.add(successRunnable);
        }

        if (failureRunnable != null) {
            this.failureRunnables.add(failureRunnable);
        }

        return this;
    }

    public UICallback<T1, T2> addListener(Runnable runnable) {
        if (runnable != null) {
            // The same runnable joins both queues, so it runs whatever the outcome.
            this.successRunnables.add(runnable);
            this.failureRunnables.add(runnable);
        }

        return this;
    }

    @Override
    public void onSuccess(T1 request, T2 result) {
        Log.d("UICallback","OnSuccess");
        handler.obtainMessage(UIHandler.MSG_RUN, successRunnables).sendToTarget();
    }

    @Override
    public void onFailure(T1 request, ClientException clientException, ServiceException serviceException) {
        Log.d("UICallback","OnFail");
        // The exceptions are not forwarded; failure listeners get only the call.
        handler.obtainMessage(UIHandler.MSG_RUN, failureRunnables).sendToTarget();
    }
}
