/*
 * Stand-in for SMSSDK (SMS code verification), which can't be had here: it needs no key, so
 * initSDK only marks where the app starts it.
 */
package cn.smssdk;

import android.content.Context;

public class SMSSDK {
    public static final int RESULT_COMPLETE = -1;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

    public static void initSDK(Context context, String appKey, String appSecret) {
    }
}
