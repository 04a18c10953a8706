/*
 * Stand-in for Alibaba cloud push: registering succeeds with a device id of this process.
 */
package com.alibaba.sdk.android.push;

import android.content.Context;

public class CloudPushService {

    public void register(Context context, CommonCallback callback) {
        callback.onSuccess(context.getPackageName());
    }
}
