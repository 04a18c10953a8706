package com.renvevik.android.utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Keeps the last decrypted reply of each request as a text file, for when the network fails.
 */
public class FileCache {

    public static void save(String dir, String name, String text) {
        File folder = new File(dir);
        // The result is not checked. If the folder cannot be made, the write below fails and is
        // only logged.
        folder.mkdirs();
        OutputStream out = null;
        try {
            // Overwrites any earlier reply saved under the same name.
            out = new FileOutputStream(new File(folder, name));
            out.write(text.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            FileUtils.closeQuietly(out);
        }
    }

    /** A file's address for the apps that open it. */
    public static Uri getUriForFile(Context context, String path) {
        // A plain file: Uri of the path as given.
        return Uri.fromFile(new File(path));
    }

    /**
     * @return the file's text, or null when there is none
     */
    public static String read(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                // Stops early if the file got shorter while being read. Only the bytes read are
                // decoded.
                if (n < 0) break;
                read += n;
            }
            return new String(data, 0, read, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            FileUtils.closeQuietly(in);
        }
    }
}
