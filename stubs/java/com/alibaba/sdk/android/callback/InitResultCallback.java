/*
 * Stand-in for the AlibabaSDK init callback (AlibabaSDK can't be had here).
 */
package com.alibaba.sdk.android.callback;

public interface InitResultCallback {
    void onSuccess();

    void onFailure(int code, String msg);
}
