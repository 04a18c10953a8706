package com.renvevik.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.renvevik.android.R;
import com.renvevik.android.Wait;
import com.renvevik.android.fragment.BookDianXPageDrawFragment;
import com.renvevik.android.widget.AreaView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DianXActivityTest {

    @Before
    public void setUp() {
        Wait.startServer();
    }

    static List<AreaView> areas(BookDianXPageDrawFragment page) {
        List<AreaView> found = new ArrayList<>();
        ViewGroup root = (ViewGroup) page.getView();
        for (int i = 0; root != null && i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof AreaView) found.add((AreaView) root.getChildAt(i));
        }
        return found;
    }

    static DianXActivity open(boolean online) {
        Intent intent = new Intent().putExtra("book_id", 1).putExtra("online", online);
        DianXActivity activity = Robolectric.buildActivity(DianXActivity.class, intent).setup().get();
        Wait.until(() -> activity.getCurrentFragment() != null && !areas(activity.getCurrentFragment()).isEmpty());
        return activity;
    }

    @Test
    public void opensTheBookAndItsHotspots() {
        LoginActivityTest.login("13800000001", "123456");
        DianXActivity activity = open(true);
        assertEquals(3, activity.viewPager.getAdapter().getCount());
        assertEquals(2, areas(activity.getCurrentFragment()).size());
    }
}
