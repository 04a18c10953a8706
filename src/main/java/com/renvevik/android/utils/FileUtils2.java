package com.renvevik.android.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Paths of the app's files in the object store.
 */
public class FileUtils2 {

    /** The object-store folder for today's uploads of a kind ("userphoto/"), ending with "/". */
    public static String buildPath(String prefix) {
        return prefix + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + "/";
    }
}
