/*
 * Keeps key-value settings in one properties file inside the app's private storage, and reads the
 * whole file again on every call. Each change loads the current file, applies the change to that
 * copy and writes the full set back, so put, save and remove keep the keys they do not touch. Read
 * and write errors are printed and otherwise ignored.
 */
package com.renvevik.android;

import android.content.Context;

import com.renvevik.android.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The app's properties file, kept in its private "config" folder.
 */
public class PropertyStore {
    /**
     * Names both the private folder that getDir returns and the file inside it.
     */
    private static final String FILE_NAME = "config";
    private final File file;

    private PropertyStore(File file) {
        this.file = file;
    }

    public static PropertyStore of(Context context) {
        return new PropertyStore(new File(context.getDir(FILE_NAME, Context.MODE_PRIVATE), FILE_NAME));
    }

    /**
     * A missing file gives empty properties; a read error gives whatever was parsed before it.
     */
    public Properties load() {
        Properties props = new Properties();
        if (file.isFile()) {
            InputStream in = null;
            try {
                in = new FileInputStream(file);
                props.load(in);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                FileUtils.closeQuietly(in);
            }
        }
        return props;
    }

    /**
     * Merges rather than replaces: stored keys stay unless ps holds the same key.
     */
    public void save(Properties ps) {
        Properties props = load();
        props.putAll(ps);
        write(props);
    }

    public void put(String key, String value) {
        Properties props = load();
        props.setProperty(key, value);
        write(props);
    }

    public String get(String key) {
        return load().getProperty(key);
    }

    public void remove(String... keys) {
        Properties props = load();
        for (String key : keys) {
            props.remove(key);
        }
        write(props);
    }

    /**
     * Truncates the file and rewrites every entry, with no header comment.
     */
    private void write(Properties props) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            props.store(out, null);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            FileUtils.closeQuietly(out);
        }
    }
}
