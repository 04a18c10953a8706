package com.renvevik.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renvevik.server.AppServer;

import java.util.function.BooleanSupplier;

/** Starts the stand-in server, and idles the main looper until the app has what it waits for. */
public final class Wait {
    private Wait() {
    }

    public static void startServer() {
        try {
            AppServer.start();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
