package com.renvevik.android.utils;

import java.io.File;

import org.xutils.x;

/**
 * Where the app keeps its own files (recordings, photos, videos).
 */
public class StorageUtils {

    /** The app's folder on external storage, ending with "/". */
    public static String getAppDirPath() {
        File dir = x.app().getExternalFilesDir(null);
        // getExternalFilesDir gives null when external storage is unavailable, so internal storage
        // is used instead.
        if (dir == null) {
            dir = x.app().getFilesDir();
        }
        return dir.getAbsolutePath() + "/";
    }
}
