/*
 * Stand-in for Alibaba cloud push's callback (the push service can't be had here).
 */
package com.alibaba.sdk.android.push;

public interface CommonCallback {
    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
