package com.taobao.openimui.sample;

import android.app.Application;

import com.alibaba.mobileim.FeedbackAPI;
import com.alibaba.wxlib.util.SysUtil;
import com.renvevik.android.AppContext;

/**
 * Sets up the chat and feedback services when the app starts.
 */
public class InitHelper {

    public static void initYWSDK(Application application) {
        SysUtil.setApplication(application);
    }

    public static void initFeedBack(Application application) {
        FeedbackAPI.init(application, AppContext.feedbackKey);
    }
}
