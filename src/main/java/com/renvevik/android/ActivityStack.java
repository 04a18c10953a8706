/*
 * Keeps an app-wide record of open activities in one static Stack that push fills in launch order,
 * so the newest sits on top. The finish methods take entries out and call finish on them,
 * findActivity looks one up by exact class, and exitApp finishes everything before killing the
 * process. The stack exists only after the first push; every method except findActivity reads it
 * directly and so needs push to have run once.
 */
package com.renvevik.android;

import android.app.Activity;
import android.content.Context;

import java.util.Iterator;
import java.util.Stack;

public class ActivityStack {
    private static ActivityStack instance;
    /**
     * Static rather than per instance, so every caller shares it; it stays null until the first
     * push.
     */
    private static Stack<Activity> activityStack;

    private ActivityStack() {
    }

    /**
     * 获得实例
     */
    public static ActivityStack getInstance() {
        if (instance == null)
            instance = new ActivityStack();
        return instance;
    }

    /**
     * 入栈
     */
    public void push(Activity activity) {
        if (activityStack == null)
            activityStack = new Stack<Activity>();
        activityStack.add(activity);
    }

    /**
     * 获得栈顶Activity
     */
    public Activity getTopActivity() {
        // Vector.lastElement throws NoSuchElementException when the stack is empty, and
        // finishTopActivity inherits the same behaviour.
        return activityStack.lastElement();
    }

    /**
     * 结束栈顶Activity
     */
    public void finishTopActivity() {
        Activity activity = activityStack.lastElement();
        finishActivity(activity);
    }

    /**
     * 结束指定Activity
     */
    public void finishActivity(Activity activity) {
        // An activity is removed even when it is already finishing or destroyed, but not finished
        // again: one destroyed to be rebuilt, as on turning the phone, shares its token with the new one.
        if (activity != null) {
            activityStack.remove(activity);
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                activity.finish();
            }
        }

    }

    /**
     * 根据类名结束Activity
     */
    public void finishActivityByClass(Class<?> cls) {
        for (Activity activity : activityStack) {
            if (activity.getClass().equals(cls)) {
                finishActivity(activity);
                // Stopping right after the removal matters: stepping the for-each iterator after
                // finishActivity has changed the stack would throw
                // ConcurrentModificationException. Only the first matching instance is finished.
                break;
            }
        }
    }

    /**
     * 结束所有Activity
     */
    public void finishAllActivities() {
        for (int i = 0, size = activityStack.size(); i < size; i++) {
            if (null != activityStack.get(i)) {
                // Calls finish directly rather than finishActivity, so nothing is removed while
                // the loop indexes the stack; the single clear afterwards empties it.
                activityStack.get(i).finish();
            }
        }
        activityStack.clear();
    }

    /**
     * 根据类名查找Activity
     */
    public static Activity findActivity(Class<?> cls) {
        if (activityStack != null) {
            Iterator<Activity> iterator = activityStack.iterator();
            while (iterator.hasNext()) {
                Activity activity = iterator.next();
                if (activity.getClass().equals(cls))
                    return activity;
            }
        }
        return null;
    }

    /**
     * 退出应用程序
     */
    public void exitApp(Context context) {
        try {
            finishAllActivities();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        } catch (Exception ignored) {
        }
    }

}
