/*
 * Robolectric tests of the store-home tab of the main screen. storeHome grants the storage
 * permission, builds a MainActivity and taps the store tab. The test then waits for the banner's
 * pages and checks the twelve-cell category grid and four shortcut views. Each tap goes through
 * open, which clicks a view and takes the next activity the shadow recorded. assertOpens compares
 * that intent's target class and, when an extra name is given, its int extra. Wait.startServer
 * runs before each test, ahead of any screen being built.
 */
package com.renvevik.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.renvevik.android.R;
import com.renvevik.android.Wait;
import com.renvevik.android.activity.AllQuestionActivity;
import com.renvevik.android.activity.ChannelBookActivity;
import com.renvevik.android.activity.CompositionActivity;
import com.renvevik.android.activity.ExpandActivity;
import com.renvevik.android.activity.ExtraActivity;
import com.renvevik.android.activity.MainActivity;
import com.renvevik.android.activity.OnlineBookActivity;
import com.renvevik.android.adgallery.ui.ConvenientBanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModuleBFragmentTest {

    @Before
    public void setUp() {
        Wait.startServer();
    }

    /** The store-home tab of a new main screen. */
    public static MainActivity storeHome() {
        // The grant is made on the application's shadow before the activity is set up, so it is
        // already in place when MainActivity is created.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Callers look up the store's views only after this returns, once the tab has been tapped.
        Wait.click(activity.findViewById(R.id.tab_store));
        return activity;
    }

    /** Taps a cell of the grid, or a shortcut, and tells what it started. */
    private static Intent open(MainActivity activity, View view) {
        Wait.click(view);
        // getNextStartedActivity removes the intent from the shadow's queue, so each call pairs
        // with one click; it returns null when the tap started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertOpens(Intent intent, Class<?> screen, String extra, int value) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        if (extra != null) {
            // -1 is the default returned for a missing extra, so a missing extra fails against any
            // expected value other than -1.
            assertEquals(value, intent.getIntExtra(extra, -1));
        }
    }

    @Test
    public void storeHomeShowsItsBannerAndOpensEveryEntry() {
        MainActivity activity = storeHome();
        ConvenientBanner banner = activity.findViewById(R.id.convenientBanner);
        // The banner's first child is cast to the support ViewPager. The wait passes once that
        // pager has an adapter holding exactly one page.
        android.support.v4.view.ViewPager pages = (android.support.v4.view.ViewPager) banner.getChildAt(0);
        Wait.until(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 1);

        GridView grid = activity.findViewById(R.id.classify);
        assertEquals(12, grid.getAdapter().getCount());
        // The three arrays run in parallel over grid cells 0 to 10, and index i describes what
        // cell i must start. For example, cell 3 opens CompositionActivity with interface_type 3.
        // A null extra, as for cell 10, checks only the class.
        Class<?>[] screens = {OnlineBookActivity.class, OnlineBookActivity.class, OnlineBookActivity.class,
                CompositionActivity.class, CompositionActivity.class, OnlineBookActivity.class, CompositionActivity.class,
                ExtraActivity.class, OnlineBookActivity.class, ExtraActivity.class, ExpandActivity.class};
        String[] extras = {"book_type", "book_type", "book_type", "interface_type", "interface_type", "book_type",
                "interface_type", "interface_type", "book_type", "interface_type", null};
        int[] values = {6, 7, 8, 3, 4, 5, 2, 0, 9, 2, 0};
        for (int i = 0; i < screens.length; i++) {
            assertOpens(open(activity, grid.getAdapter().getView(i, null, grid)), screens[i], extras[i], values[i]);
        }
        // Cell 11, the last of the 12, is expected to start nothing, so the next started activity
        // must be null.
        Wait.click(grid.getAdapter().getView(11, null, grid));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        assertOpens(open(activity, activity.findViewById(R.id.latestBook)), OnlineBookActivity.class, "book_type", 0);
        assertOpens(open(activity, activity.findViewById(R.id.latestBookTwo)), OnlineBookActivity.class, "book_type", 1);
        // With a null extra name, the value 0 is never compared.
        assertOpens(open(activity, activity.findViewById(R.id.channelBook)), ChannelBookActivity.class, null, 0);
        assertOpens(open(activity, activity.findViewById(R.id.allQuestions)), AllQuestionActivity.class, null, 0);
    }
}
