package com.renvevik.android.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public class UIHandler extends Handler {
    public static final int MSG_RUN = 1;

    public UIHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        switch(msg.what) {
            // msg.obj must be a Runnable or the cast throws on the handler thread.
            case MSG_RUN:
                Log.d("UIHandler", "UIMessage");
                ((Runnable)msg.obj).run();
                break;
            // Any other message code is only logged and otherwise ignored.
            default:
                Log.w("UIHandler", String.valueOf(msg.what));
        }

    }
}
