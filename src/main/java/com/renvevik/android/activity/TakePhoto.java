/*
 * Creates a JPEG file named by the current time in milliseconds under the app directory's
 * takePhoto folder and asks the camera app to write into it. When the camera returns, the path is
 * reported only if the result is OK and the file exists. The activity finishes in every case once
 * the camera returns.
 */
package com.renvevik.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.renvevik.android.utils.StorageUtils;

import java.io.File;

/**
 * Takes a picture with the camera app and returns its file path as "result_path".
 */
public class TakePhoto extends BaseActivity {
    private static final int REQUEST_CAMERA = 1;
    private File photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File dir = new File(StorageUtils.getAppDirPath() + "takePhoto/");
        dir.mkdirs();
        // The millisecond timestamp gives each photo its own file name.
        photo = new File(dir, System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both conditions must hold. Otherwise no result is set, and the caller gets the default
        // RESULT_CANCELED.
        if (resultCode == RESULT_OK && photo.isFile()) {
            setResult(RESULT_OK, new Intent().putExtra("result_path", photo.getAbsolutePath()));
        }
        finish();
    }
}
