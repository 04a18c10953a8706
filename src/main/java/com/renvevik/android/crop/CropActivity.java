/*
 * Decodes the image at the Uri extra, cuts out its centred square, scales it and shows it for
 * confirmation. Confirm writes the stored bitmap as a timestamped JPEG under the app's crop folder
 * and returns its path. Cancel, or an image that can't be decoded, finishes without setting a
 * result.
 */
package com.renvevik.android.crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.renvevik.android.R;
import com.renvevik.android.activity.BaseActivity;
import com.renvevik.android.utils.FilePathUtil;
import com.renvevik.android.utils.FileUtils;
import com.renvevik.android.utils.StorageUtils;

import java.io.InputStream;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Crops the picture "crop_img_uri" to its middle square, 400 pixels wide, and returns the new
 * file's path under the same name with result code 69.
 */
@ContentView(R.layout.activity_crop)
public class CropActivity extends BaseActivity {
    public static final int RESULT_CROP = 69;
    private static final int SIZE = 400;

    @ViewInject(R.id.crop_image)
    private ImageView cropImage;
    private Bitmap square;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra is a Uri opened through the ContentResolver.
        Uri uri = getIntent().getParcelableExtra("crop_img_uri");
        Bitmap source = null;
        InputStream in = null;
        try {
            in = getContentResolver().openInputStream(uri);
            source = android.graphics.BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed whether decoding succeeded or threw.
            FileUtils.closeQuietly(in);
        }
        // source is null when the stream couldn't be opened or decoded. There is nothing to crop,
        // so the screen closes.
        if (source == null) {
            finish();
            return;
        }
        // Example: an 800 by 600 image gives side 600 and offsets (800 - 600) / 2 = 100 and 0.
        // That crops 600 by 600 at (100, 0), which is then scaled to 400 by 400.
        int side = Math.min(source.getWidth(), source.getHeight());
        Bitmap middle = Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);
        // true asks for filtered scaling, which smooths the result.
        square = Bitmap.createScaledBitmap(middle, SIZE, SIZE, true);
        cropImage.setImageBitmap(square);
    }

    @Event(R.id.crop_confirm)
    private void onConfirmClick(View v) {
        String dir = StorageUtils.getAppDirPath() + "crop/";
        String name = "crop_" + System.currentTimeMillis() + ".jpg";
        // square is the bitmap built in onCreate, so exactly what was shown is saved.
        FilePathUtil.saveBitmap(square, dir, name);
        // The value is the plain file path dir + name.
        setResult(RESULT_CROP, new Intent().putExtra("crop_img_uri", dir + name));
        finish();
    }

    @Event(R.id.crop_cancel)
    private void onCancelClick(View v) {
        finish();
    }
}
