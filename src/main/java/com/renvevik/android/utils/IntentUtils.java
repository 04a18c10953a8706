/*
 * Opens a file in an installed app that can view it, guessing the MIME type from the path's
 * extension, and shows a short message when no app takes the request.
 */
package com.renvevik.android.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.renvevik.android.R;

/**
 * Opening a downloaded file in an app that shows its kind.
 */
public class IntentUtils {

    public static void openFile(Activity activity, String path, Uri uri) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        // The extension is lowercased so that "PDF" and "pdf" find the same type, and a null
        // extension is looked up as an empty string.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension == null ? "" : extension.toLowerCase());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type == null ? "*/*" : type);
        // Lets the receiving app read the given uri for as long as it handles this request.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.no_app_for_file, Toast.LENGTH_SHORT).show();
        }
    }
}
