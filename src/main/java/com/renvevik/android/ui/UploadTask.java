package com.renvevik.android.ui;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;

/**
 * The connection to the app's object store (OSS) that uploads go through.
 */
public class UploadTask {
    /** The store answers under the app's own resource host. */
    private static final String ENDPOINT = "http://app-res.learnhub.example";
    final OSS oss;

    UploadTask(Context context) {
        ClientConfiguration conf = new ClientConfiguration();
        conf.setHttpDnsEnable(false);
        oss = new OSSClient(context, ENDPOINT, new OSSPlainTextAKSKCredentialProvider("suny100", "suny100"), conf);
    }
}
