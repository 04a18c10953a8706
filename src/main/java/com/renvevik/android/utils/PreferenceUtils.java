/*
 * Reads and writes the app's private shared preferences, picking the typed getter or setter from
 * the runtime type of the default or value passed in. A value stored as Integer, Boolean, Long or
 * Float must be read back with a default of the same type, or the typed getter throws
 * ClassCastException. Any other value is stored as its toString text.
 */
package com.renvevik.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvevik.android.AppContext;

/**
 * The app's settings: each value is kept with the type of the value (or default) given.
 */
public class PreferenceUtils {

    /**
     * Every call opens the same file, named after the app, so all keys share one store.
     */
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(AppContext.APP_NAME, Context.MODE_PRIVATE);
    }

    public static Object getPreference(Context context, String key, Object defValue) {
        SharedPreferences sp = preferences(context);
        if (defValue instanceof Integer) {
            return sp.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Long) {
            return sp.getLong(key, (Long) defValue);
        } else if (defValue instanceof Float) {
            return sp.getFloat(key, (Float) defValue);
        }
        // Strings and defaults of any other type land here, and the default is passed as its text.
        // A null default stays null.
        return sp.getString(key, defValue == null ? null : defValue.toString());
    }

    public static void putPreference(Context context, String key, Object value) {
        SharedPreferences.Editor editor = preferences(context).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after this call sees the new value.
        editor.apply();
    }
}
