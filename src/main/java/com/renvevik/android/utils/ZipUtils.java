/*
 * Extracts every entry of a zip file under a destination folder, creating folders as needed and
 * copying each file's bytes in 8 KB chunks. Before anything is written, each entry's path is
 * resolved and checked to stay inside that folder. The first entry that would land outside stops
 * the whole extraction with an IOException, and the entries already written are left in place.
 */
package com.renvevik.android.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacking a downloaded book.
 */
public class ZipUtils {

    public static void unzipFile(File zip, String destDir) throws IOException {
        File root = new File(destDir);
        // The trailing separator makes a sibling folder such as "/books2" fail the prefix test
        // against "/books".
        String rootPath = root.getCanonicalPath() + File.separator;
        ZipFile file = new ZipFile(zip);
        try {
            Enumeration<? extends ZipEntry> entries = file.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(root, entry.getName());
                // Canonical paths resolve ".." segments, so an entry named "../x" fails this
                // check.
                if (!target.getCanonicalPath().startsWith(rootPath)) {
                    throw new IOException("entry outside the folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parent folders are created here because a zip may list a file without listing
                // its folder first.
                target.getParentFile().mkdirs();
                InputStream in = null;
                OutputStream out = null;
                try {
                    in = file.getInputStream(entry);
                    out = new FileOutputStream(target);
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    // Both streams are closed even when a copy fails, and the zip itself is closed
                    // in the outer finally.
                    FileUtils.closeQuietly(in);
                    FileUtils.closeQuietly(out);
                }
            }
        } finally {
            FileUtils.closeQuietly(file);
        }
    }
}
