/*
 * Stand-in for OpenIM's wxlib SysUtil: keeps the application; the app never runs in OpenIM's
 * separate TCMS service process here.
 */
package com.alibaba.wxlib.util;

import android.app.Application;
import android.content.Context;

public class SysUtil {
    private static Application application;

    public static void setApplication(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }

    public static boolean isTCMSServiceProcess(Context context) {
        return false;
    }
}
