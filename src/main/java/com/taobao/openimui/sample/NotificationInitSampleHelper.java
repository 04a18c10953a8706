package com.taobao.openimui.sample;

import android.content.Context;

/**
 * How IM messages are announced: with sound and with vibration, as the stored settings say.
 */
public class NotificationInitSampleHelper {
    /**
     * These start true, like the stored default of 1.
     */
    private static boolean needSound = true;
    private static boolean needVibrator = true;

    public NotificationInitSampleHelper(Context context) {
    }

    /** Takes the stored settings when the IM starts. */
    public static void init() {
        // Any stored value other than 1 counts as off.
        needSound = DemoSimpleKVStore.getNeedSound() == 1;
        needVibrator = DemoSimpleKVStore.getNeedVibration() == 1;
    }

    /**
     * This sets the shared static flag for every instance and does not store it.
     */
    public void setNeedSound(boolean need) {
        needSound = need;
    }

    public void setNeedVibrator(boolean need) {
        needVibrator = need;
    }
}
