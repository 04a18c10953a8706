package com.taobao.openimui.sample;

import android.app.Application;

import com.alibaba.mobileim.FeedbackAPI;
import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.wxlib.util.SysUtil;
import com.renvevik.android.AppContext;

/**
 * Sets up the chat and feedback services, with the chat's customised pages, when the app starts.
 */
public class InitHelper {

    public static void initYWSDK(Application application) {
        SysUtil.setApplication(application);
        // Classes are bound, not instances. ChattingOperationCustomSample supplies the constructor
        // that takes a Pointcut.
        AdviceBinder.bindAdvice(PointCutEnum.TRIBE_ACTIVITY_AT_MSG_UI, SendAtMsgDetailUISample.class);
        AdviceBinder.bindAdvice(PointCutEnum.CHATTING_FRAGMENT_OPERATION_POINTCUT, ChattingOperationCustomSample.class);
    }

    public static void initFeedBack(Application application) {
        // The feedback service is set up separately from the chat SDK.
        FeedbackAPI.init(application, AppContext.feedbackKey);
    }
}
