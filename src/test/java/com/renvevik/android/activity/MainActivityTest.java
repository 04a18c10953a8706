/*
 * Checks that MainActivity starts with ModuleAFragment visible in its container, and that it
 * copies the display's width and height into its static screenWidth and screenHeight fields.
 */
package com.renvevik.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;

import com.renvevik.android.R;
import com.renvevik.android.fragment.ModuleAFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void showsShelfTabAndDisplaySize() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof ModuleAFragment);
        assertTrue(shown.isVisible());
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // The static fields are compared with the display metrics the test environment reports.
        assertEquals(metrics.widthPixels, MainActivity.screenWidth);
        assertEquals(metrics.heightPixels, MainActivity.screenHeight);
    }
}
