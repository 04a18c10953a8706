/*
 * Static helpers for image files: closing streams without errors, reading and copying EXIF
 * orientation, and turning a Uri into a File. getFilePathFromUri uses the path of a file: Uri
 * directly. For a content: Uri it queries the content resolver for a path column, and if that
 * query throws IllegalArgumentException it falls back to copyUriToTempFile. That fallback streams
 * the content into a new temp file in the app cache, using createTempImagePath and closeQuietly.
 * Null input and IO failures give 0, false or null rather than an exception.
 */
package com.renvevik.android.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    /**
     * 关闭流
     *
     * @param closeable closeable
     */
    public static void closeQuietly(@Nullable final Closeable closeable) {
        if (closeable != null) {
            // Catches Throwable, not just IOException, so any failure in close is swallowed. A
            // null argument does nothing.
            try {
                closeable.close();
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * 得到文件的EXIF旋转信息。
     *
     * @param file image file
     * @return image exif rotation
     */
    public static int getExifRotation(final File file) {
        if (file != null) {
            try {
                final ExifInterface exif = new ExifInterface(file.getAbsolutePath());
                // A missing tag reads as 0, and only the three rotation values are mapped.
                // ORIENTATION_ROTATE_90 gives 90, while a normal or flipped orientation falls
                // through to 0.
                switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        return 90;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        return 180;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        return 270;
                }
            } catch (IOException e) {
            }
        }
        // Reached for a null file, an unreadable file, or an orientation that is not a pure
        // rotation.
        return 0;
    }

    /**
     * 把EXIF旋转信息从一个文件复制到另一个文件。
     * 对原文件的复制没有做任何改变
     *
     * @param origin 源
     * @param dest   目标
     * @return true成功，false失败
     */
    public static boolean copyExifOrientation(@Nullable final File origin, @Nullable final File dest) {
        if (origin != null && dest != null) {
            try {
                ExifInterface originExif = new ExifInterface(origin.getAbsolutePath());
                ExifInterface destExifInterface = new ExifInterface(dest.getAbsolutePath());
                // ori is null when the origin has no orientation tag; it is passed on unchanged.
                final String ori = originExif.getAttribute(ExifInterface.TAG_ORIENTATION);
                destExifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, ori);
                // saveAttributes writes the changed tag back into the dest file; until then the
                // change exists only in the ExifInterface object.
                destExifInterface.saveAttributes();
                return true;
            } catch (IOException e) {
            }
        }
        return false;
    }


    private final static String SCHEME_FILE = "file";
    private final static String SCHEME_CONTENT = "content";

    public static
    @Nullable
    File getFilePathFromUri(Context context, ContentResolver contentResolver, Uri uri) {
        File file = null;
        if (uri == null) {
            return null;
        }
        // A file: Uri maps straight to its path with no query.
        if (SCHEME_FILE.equals(uri.getScheme())) {
            file = new File(uri.getPath());
        } else if (SCHEME_CONTENT.equals(uri.getScheme())) {
            String filePath = null;
            // Both a path column and a display-name column are requested; which one is read
            // depends on the Uri's authority.
            String[] projection = {MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DISPLAY_NAME};
            Cursor cursor = null;
            try {
                cursor = contentResolver.query(uri, projection, null, null, null);
                if (cursor == null || !cursor.moveToFirst()) {
                    return null;
                }
                int index;
                // For Uris from this gallery authority, the display-name column is read instead of
                // the path column. The resulting File is then built from that value.
                if (uri.toString().startsWith("content://com.google.android.gallery3d")) {
                    index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME);
                } else {
                    index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                }
                // Image pick from recent
                if (index == -1)
                    return null;

                // A null or empty value leaves file null, and that null is what the method
                // returns.
                filePath = cursor.getString(index);
                if (!TextUtils.isEmpty(filePath)) {
                    file = new File(filePath);
                }
            } catch (IllegalArgumentException e) {
                //Google Drive images
                file = copyUriToTempFile(context, contentResolver, uri);
            } catch (SecurityException ignored) {
                //Nothing we can do
            } finally {
                // The finally block closes the cursor on every exit, including the early returns
                // inside try and the caught exceptions.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // Any scheme other than file or content also returns null.
        return file;
    }


    /**
     * createTempFile uses the prefix "image" and the suffix "tmp" with no dot, giving names such
     * as image plus random digits plus tmp. Its IOException is caught by copyUriToTempFile.
     */
    private static String createTempImagePath(Context context) throws IOException {
        return File.createTempFile("image", "tmp",
                context.getCacheDir()).getAbsolutePath();
    }

    private static
    @Nullable
    File copyUriToTempFile(Context context, ContentResolver contentResolver, Uri uri) {
        if (uri != null) {
            ParcelFileDescriptor parcelFileDescriptor;
            FileDescriptor fileDescriptor;
            InputStream inputStream = null;
            FileOutputStream outputStream = null;
            try {
                // Reads the bytes through the provider's file descriptor, so the copy does not
                // rely on a path column being present.
                parcelFileDescriptor = contentResolver.openFileDescriptor(uri, "r");
                fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                inputStream = new FileInputStream(fileDescriptor);
                final String imagePath = createTempImagePath(context);
                outputStream = new FileOutputStream(imagePath);
                int read;
                // Copies in 4096-byte chunks and writes only the count actually read. A 10000-byte
                // source is written as 4096, 4096 and 1808 bytes.
                byte[] bytes = new byte[4096];
                while ((read = inputStream.read(bytes)) != -1) {
                    outputStream.write(bytes, 0, read);
                }
                // The File is returned only after the loop reaches end of stream; an IOException
                // at any step yields null.
                return new File(imagePath);
            } catch (IOException ignored) {
            } finally {
                // Both streams are closed on success and on failure. closeQuietly accepts null
                // when an earlier step failed before a stream was opened.
                closeQuietly(inputStream);
                closeQuietly(outputStream);
            }
        }
        return null;
    }
}
