/*
 * Stand-in for Alibaba's MediaService: HTTP DNS and logging switches with nothing behind them.
 */
package com.alibaba.sdk.android.media;

public class MediaService {

    public static void enableHttpDNS() {
    }

    public static void enableLog() {
    }
}
