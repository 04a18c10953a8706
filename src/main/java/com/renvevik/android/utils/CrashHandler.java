/*
 * Process-wide handler for uncaught exceptions. getInstance returns a lazily created singleton,
 * and init installs it after saving whatever default handler was in place before. When a crash
 * arrives, uncaughtException hands it to that saved handler if one exists; otherwise it kills the
 * current process. handleException shows the message in a Toast on a new thread that prepares its
 * own Looper.
 */
package com.renvevik.android.utils;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

/**
 * 全局未捕获异常处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance;
    private static final String LOG_TAG = CrashHandler.class.getSimpleName();

    private Context context;
    //系统默认的异常处理（默认情况下，系统会终止当前的异常程序）
    private Thread.UncaughtExceptionHandler defaultHandler;

    //构造方法私有化
    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        // Double-checked locking: the outer test skips the lock after creation, and the inner test
        // stops two threads that both saw null from creating two instances.
        if (instance == null) {
            //加入线程安全机制
            synchronized (CrashHandler.class) {
                if (instance == null) {
                    instance = new CrashHandler();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化
     *
     * @param context 出现异常的上下文
     */
    public void init(Context context) {
        // The context is kept for the Toast in handleException.
        this.context = context;
        //获取系统默认的异常处理器
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        //将当前实例设置为系统默认的异常处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 当UncaughtException发生时会转入该重写的方法进行处理
     */
    @Override
    public void uncaughtException(Thread thread, final Throwable throwable) {
        // The saved default handler logs the crash and ends the program.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
            return;
        }
        //干掉当前的程序
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 自定义错误处理，用Toast显示错误信息
     */
    private boolean handleException(final Throwable throwable) {
        if (throwable == null) {
            return false;
        }
        //使用Toast来显示异常信息
        new Thread() {
            @Override
            public void run() {
                // A Toast needs a Looper on the calling thread, and loop() keeps this thread alive
                // so the Toast can be shown.
                Looper.prepare();
                throwable.printStackTrace();
                String error = "[" + throwable.getMessage() + "]";
                Toast.makeText(context, "程序出现异常." + error, Toast.LENGTH_LONG).show();
                Looper.loop();
            }
        }.start();
        return true;
    }
}
