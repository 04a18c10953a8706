/*
 * Keeps the sound and vibration choices as ints in the private "im_settings" SharedPreferences,
 * which it opens through xUtils' application context on each call. Reads fall back to 1 when
 * nothing has been stored yet.
 */
package com.taobao.openimui.sample;

import android.content.Context;
import android.content.SharedPreferences;

import org.xutils.x;

/**
 * The IM notification settings the user chose: 1 is on, 0 off; both start on.
 */
public class DemoSimpleKVStore {
    private static final String NEED_SOUND = "need_sound";
    private static final String NEED_VIBRATION = "need_vibration";

    private static SharedPreferences store() {
        // x.app() must already hold the application, so these methods work only after xUtils has
        // been given it.
        return x.app().getSharedPreferences("im_settings", Context.MODE_PRIVATE);
    }

    public static int getNeedSound() {
        return store().getInt(NEED_SOUND, 1);
    }

    public static void setNeedSound(int needSound) {
        // apply() writes to disk in the background, but the in-memory value changes at once, so a
        // get right after this call sees the new value.
        store().edit().putInt(NEED_SOUND, needSound).apply();
    }

    public static int getNeedVibration() {
        return store().getInt(NEED_VIBRATION, 1);
    }

    public static void setNeedVibration(int needVibration) {
        store().edit().putInt(NEED_VIBRATION, needVibration).apply();
    }
}
