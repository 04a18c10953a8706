/*
 * Stand-in for OpenIM's customisation of the chat page's operations: one button under the input
 * (shown when it has a title) and taps on messages. The defaults add nothing.
 */
package com.alibaba.mobileim.aop.custom;

import android.app.Activity;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.conversation.YWMessage;

public abstract class IMChattingPageOperateion {

    public IMChattingPageOperateion(Pointcut pointcut) {
    }

    public String getReplyBarItemTitle() {
        return null;
    }

    public void onReplyBarItemClick(Activity activity) {
    }

    /** @return whether the tap was handled */
    public boolean onMessageClick(Activity activity, YWMessage message) {
        return false;
    }
}
