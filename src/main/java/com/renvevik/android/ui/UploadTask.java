package com.renvevik.android.ui;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.renvevik.android.utils.ApiEndpoints;

/**
 * The connection to the app's object store (OSS) that uploads go through.
 */
public class UploadTask {
    final OSS oss;

    /**
     * Package-private: other code gets one through ImageUploader.createTask.
     */
    UploadTask(Context context) {
        ClientConfiguration conf = new ClientConfiguration();
        // HTTPDNS is off, so the store's host is resolved the usual way.
        conf.setHttpDnsEnable(false);
        // The store answers under the app's own resource host.
        oss = new OSSClient(context, ApiEndpoints.OSS_BASE_URL, new OSSPlainTextAKSKCredentialProvider("suny100", "suny100"), conf);
    }
}
