package com.renvevik.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renvevik.server.AppServer;

import java.util.function.BooleanSupplier;

/** Starts the stand-in server, and idles the main looper until the app has what it waits for. */
public final class Wait {
    /**
     * Static helpers only; never instantiated.
     */
    private Wait() {
    }

    /**
     * Starts the stand-in server for this test, with its seed data as new; started again after a
     * stop within a test, it keeps its state. Also hands xUtils this test's application (it
     * keeps the first one it is given, an earlier test's), and lets the app's download and note
     * stores open this test's database anew. The IM stand-in starts empty, with nobody logged in.
     */
    public static void startServer() {
        try {
            // Read before start(): running already means an earlier test left it up, so its data
            // and cookies are reset. After a stop within this test, the server is only started
            // again and keeps this test's changes.
            boolean newTest = AppServer.isRunning();
            AppServer.start();
            if (newTest) {
                AppServer.reset();
                org.xutils.http.cookie.DbCookieStore.INSTANCE.removeAll();
            }
            // xUtils' static application field is set to this test's application.
            java.lang.reflect.Field app = org.xutils.x.Ext.class.getDeclaredField("app");
            app.setAccessible(true);
            app.set(null, org.robolectric.RuntimeEnvironment.getApplication());
            // Clearing the cached database managers makes the next lookup open this test's
            // database.
            java.lang.reflect.Field databases = org.xutils.db.DbManagerImpl.class.getDeclaredField("DAO_MAP");
            databases.setAccessible(true);
            ((java.util.Map<?, ?>) databases.get(null)).clear();
            for (Class<?> store : new Class<?>[]{com.renvevik.android.download.DownloadManager.class,
                    com.renvevik.android.download.MultiItemDao.class}) {
                java.lang.reflect.Field instance = store.getDeclaredField("instance");
                instance.setAccessible(true);
                // With the cached instance cleared, the store is built again against the new
                // database.
                instance.set(null, null);
            }
            for (String[] im : new String[][]{{"com.alibaba.mobileim.YWAPI", "KITS"}, {"com.alibaba.mobileim.YWIMCore", "PASSWORDS"}, {"com.alibaba.mobileim.contact.IYWContactService", "PROFILES"},
                    {"com.alibaba.mobileim.tribe.IYWTribeService", "TRIBES"}, {"com.alibaba.mobileim.tribe.IYWTribeService", "MEMBERS"}}) {
                java.lang.reflect.Field state = Class.forName(im[0]).getDeclaredField(im[1]);
                state.setAccessible(true);
                ((java.util.Map<?, ?>) state.get(null)).clear();
            }
            java.lang.reflect.Field kit = com.taobao.openimui.sample.LoginSampleHelper.class.getDeclaredField("mIMKit");
            kit.setAccessible(true);
            // The helper's kit is cleared so nobody is logged in.
            kit.set(com.taobao.openimui.sample.LoginSampleHelper.getInstance(), null);
        } catch (java.io.IOException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A user's tap, made after a pause: xUtils drops a click within 300 ms of the one before (by a
     * clock that starts anew in each test), so its last click time is put back first; then what
     * the click queued runs.
     */
    public static void click(android.view.View view) {
        pause();
        view.performClick();
        idle();
    }

    /** A user's tap on a list row, made after a pause like click(). */
    public static void tapRow(android.widget.AdapterView<?> list, int position) {
        pause();
        // There is no row view to pass, and the position doubles as the row id.
        list.performItemClick(null, position, position);
        idle();
    }

    private static void pause() {
        try {
            java.lang.reflect.Field last = Class.forName("org.xutils.view.EventListenerManager$DynamicHandler")
                    .getDeclaredField("lastClickTime");
            last.setAccessible(true);
            // Zero puts the last click far enough back that the next click is never dropped.
            last.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs what the main thread has queued (clicks on dialogs, toasts). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles until no request of the app's is under way and the main thread has nothing to run. */
    public static void settle() {
        try {
            java.lang.reflect.Field field = org.xutils.http.HttpTask.class.getDeclaredField("HTTP_EXECUTOR");
            field.setAccessible(true);
            java.util.concurrent.ThreadPoolExecutor pool = ((org.xutils.common.task.PriorityExecutor) field.get(null)).getThreadPoolExecutor();
            // All three conditions are needed: a finished request still posts its result to the
            // main thread.
            until(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void until(BooleanSupplier condition) {
        // Gives up after 15 s of wall-clock time.
        long end = System.currentTimeMillis() + 15_000;
        while (true) {
            // Idles before each check, so results posted from background threads are seen.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                // Sleeps 20 ms so background threads get time to run between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
