/*
 * Stand-in for AlibabaSDK: init always succeeds through its callback; services are plain
 * instances of the class asked for.
 */
package com.alibaba.sdk.android;

import android.content.Context;

import com.alibaba.sdk.android.callback.InitResultCallback;

public class AlibabaSDK {

    /**
     * Calls onSuccess at once on the calling thread and never onFailure, whereas the real
     * asyncInit reports later and can fail.
     */
    public static void asyncInit(Context context, InitResultCallback callback) {
        callback.onSuccess();
    }

    public static <T> T getService(Class<T> type) {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
