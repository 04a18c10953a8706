/*
 * Robolectric tests of the news tab. One test checks that the article list loads three rows, keeps
 * that count through a pull down and a pull up, and opens an article by its URL. The other checks
 * that, with the server stopped from the start, the tab shows its empty view. pull synthesizes a
 * touch drag on any view, and pullWhileTheServerIsDown wraps it for use by other tests. tearDown
 * starts the server again because a test may leave it stopped.
 */
package com.renvevik.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvevik.android.R;
import com.renvevik.android.Wait;
import com.renvevik.android.activity.MainActivity;
import com.renvevik.server.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModuleZiXunTest {

    @Before
    public void setUp() {
        Wait.startServer();
    }

    @After
    public void tearDown() {
        Wait.startServer();
    }

    private static PullToRefreshListView openNewsTab(MainActivity activity) {
        Wait.click(activity.findViewById(R.id.tab_news));
        return activity.findViewById(R.id.article_listview);
    }

    /**
     * Pulls the list (down for dy > 0, up for dy < 0) while the server is down: the pull starts and
     * ends. The requests under way finish first, and the server is up again after.
     */
    public static void pullWhileTheServerIsDown(com.handmark.pulltorefresh.library.PullToRefreshBase<?> list, float dy) {
        // layout gives the list a 480 by 800 size. pull takes its x from the width and its start y
        // from the height, and both are 0 before layout.
        list.layout(0, 0, 480, 800);
        Wait.settle();
        AppServer.stop();
        pull(list, dy);
        // The check right after the drag catches a pull that never started; the wait then outlasts
        // the failing load.
        assertTrue(list.isRefreshing());
        Wait.until(() -> !list.isRefreshing());
        Wait.startServer();
    }

    /** A finger dragging the list by dy pixels and letting go. */
    public static void pull(View view, float dy) {
        // idleFor runs the main looper's tasks due in the next 100 ms before the touch begins.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        // A downward pull starts 10 px below the top and an upward one 10 px above the bottom.
        // With dy = 600 on an 800 px view, the moves reach y = 160, 310, 460 and 610, and the up
        // lands at 610.
        float y = dy > 0 ? 10 : view.getHeight() - 10;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            // Four moves 10 ms apart spread dy evenly. ACTION_UP follows at 50 ms, 10 ms after the
            // last move.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    @Test
    public void listsArticlesPullsAndOpensOne() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        PullToRefreshListView list = openNewsTab(activity);
        ListView rows = list.getRefreshableView();
        Wait.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);

        pull(list, 600);
        assertTrue(list.isRefreshing());
        Wait.until(() -> !list.isRefreshing());
        assertEquals(3, rows.getAdapter().getCount());
        // setSelection(2) moves to the last of the three rows before the upward pull.
        rows.setSelection(2);
        pull(list, -600);
        assertTrue(list.isRefreshing());
        Wait.until(() -> !list.isRefreshing());
        assertEquals(3, rows.getAdapter().getCount());

        View first = rows.getAdapter().getView(0, null, rows);
        assertEquals("开学季", ((TextView) first.findViewById(R.id.article_title)).getText().toString());
        Wait.click(first);
        assertEquals("http://www.bookstore.example/article/1.htm",
                shadowOf(activity).getNextStartedActivity().getStringExtra("extra_url"));
    }

    @Test
    public void withoutServerOrCacheShowsTheEmptyView() {
        // The server is stopped before the activity exists. The wait expects the empty view to be
        // visible, with child 1 reading empty_nodata rather than the empty_error the circle tab
        // shows.
        AppServer.stop();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        PullToRefreshListView list = openNewsTab(activity);
        View empty = list.getRefreshableView().getEmptyView();
        Wait.until(() -> empty.getVisibility() == View.VISIBLE && ((TextView) ((android.view.ViewGroup) empty).getChildAt(1))
                .getText().toString().equals(activity.getString(R.string.empty_nodata)));
    }
}
