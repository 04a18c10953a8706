/*
 * Draws the activity's whole window, decor included, into a new bitmap and returns it.
 */
package com.renvevik.android.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * A picture of what the screen shows.
 */
public class ScreenShotUtils {

    public static Bitmap takeScreenShot(Activity activity) {
        View view = activity.getWindow().getDecorView();
        // Each side is at least 1, so a window that is not yet laid out (size 0) still gets a
        // bitmap. RGB_565 keeps no alpha channel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.RGB_565);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
