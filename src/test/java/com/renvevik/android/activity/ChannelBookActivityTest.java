/*
 * Robolectric test that follows a channel book from the store home screen to point reading. The
 * channel list loads two books, a grade filter returned from the menu screen narrows it to one,
 * and that book's row opens a detail page. The detail page's confirm button then starts the
 * point-reading activity for that book. Each activity is built from the intent the previous one
 * started, so the steps must run in this order.
 */
package com.renvevik.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.renvevik.android.R;
import com.renvevik.android.Wait;
import com.renvevik.android.entry.TeacherBook;
import com.renvevik.android.fragment.ModuleBFragmentTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelBookActivityTest {

    @Before
    public void setUp() {
        Wait.startServer();
    }

    /**
     * The grid sits inside the pull-to-refresh wrapper, and its adapter holds the listed
     * TeacherBook items.
     */
    private static GridView rows(ChannelBookActivity activity) {
        return ((PullToRefreshGridView) activity.findViewById(R.id.online_book_grid)).getRefreshableView();
    }

    @Test
    public void channelBooksFilteredOpenTheirPageThatStartsPointReading() {
        MainActivity home = ModuleBFragmentTest.storeHome();
        Wait.click(home.findViewById(R.id.channelBook));
        ChannelBookActivity activity = Robolectric.buildActivity(ChannelBookActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // Loading is asynchronous, so the test polls until both unfiltered books are listed before
        // filtering.
        Wait.until(() -> rows(activity).getAdapter().getCount() == 2);

        Wait.click(activity.findViewById(R.id.menu));
        Intent filter = shadowOf(activity).getNextStartedActivity();
        // Feeds the menu screen's result straight back: grade g3 with an empty subject leaves one
        // of the two books.
        shadowOf(activity).receiveResult(filter, 0, new Intent().putExtra("gradeTV", "g3").putExtra("subjectTV", ""));
        Wait.until(() -> rows(activity).getAdapter().getCount() == 1);
        TeacherBook book = (TeacherBook) rows(activity).getAdapter().getItem(0);
        assertEquals("英语三年级上册", book.getBOOK_NAME());

        // A row view is built from the adapter and clicked, which starts the detail activity.
        Wait.click(rows(activity).getAdapter().getView(0, null, rows(activity)));
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChannelBookDetailActivity.class.getName(), open.getComponent().getClassName());
        ChannelBookDetailActivity detail = Robolectric.buildActivity(ChannelBookDetailActivity.class, open).setup().get();
        Wait.until(() -> "英语三年级上册".contentEquals(((TextView) detail.findViewById(R.id.name)).getText()));
        Wait.click(detail.findViewById(R.id.down_confirm));
        Intent read = shadowOf(detail).getNextStartedActivity();
        assertEquals(DianXActivity.class.getName(), read.getComponent().getClassName());
        // The point-reading intent carries the chosen book's id, which is 1 here.
        assertEquals(1, read.getIntExtra("third_book_id", 0));
    }
}
