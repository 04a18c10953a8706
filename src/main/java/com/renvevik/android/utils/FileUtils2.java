package com.renvevik.android.utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Paths of the app's files in the object store.
 */
public class FileUtils2 {

    /** The absolute path of a file. */
    public static String getFullPath(String path) {
        // A relative path resolves against the process's working directory.
        return new File(path).getAbsolutePath();
    }

    /** Where a text book (type 5) keeps its text in its unpacked folder. */
    public static String getBookFilePath(String dir) {
        return dir + File.separator + "book.txt";
    }

    /** The object-store folder for today's uploads of a kind ("userphoto/"), ending with "/". */
    public static String buildPath(String prefix) {
        // Uses the device clock's date as yyyyMMdd. Locale.US keeps the digits ASCII, so
        // "userphoto/" gives "userphoto/", eight digits and "/".
        return prefix + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + "/";
    }
}
