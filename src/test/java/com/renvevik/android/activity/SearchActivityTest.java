/*
 * Checks the search screen against the local server: a blank query lists nothing, a keyword lists
 * matches, and a tapped row opens its page. A pull-to-refresh must end with a message whether it
 * has no keyword or no server. The pull gestures come from ModuleZiXunTest's helpers.
 */
package com.renvevik.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvevik.android.R;
import com.renvevik.android.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Before
    public void setUp() {
        Wait.startServer();
    }

    @Test
    public void searchListsMatchesAndOpensOne() {
        SearchActivity activity = Robolectric.setupActivity(SearchActivity.class);
        EditText input = activity.findViewById(R.id.search_et);
        // Spaces alone count as no query, so the list stays empty.
        input.setText("   ");
        Wait.click(activity.findViewById(R.id.searchBtn));
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.search_listview)).getRefreshableView();
        assertEquals(0, list.getAdapter().getCount());

        input.setText("我的");
        Wait.click(activity.findViewById(R.id.searchBtn));
        ListView rows = ListActivityTest.rows(activity, R.id.search_listview, 3);
        // A narrower keyword replaces the three earlier rows with one, whose label is numbered
        // from 1.
        input.setText("秋天");
        Wait.click(activity.findViewById(R.id.searchBtn));
        rows = ListActivityTest.rows(activity, R.id.search_listview, 1);
        android.view.View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("1 美丽的秋天", ((TextView) row.findViewById(R.id.lv_item_tv)).getText().toString());
        Wait.click(row);
        // The tapped row opens its article URL through the "extra_url" extra.
        assertEquals("http://app-res.learnhub.example/res/composition/104.htm",
                shadowOf(activity).getNextStartedActivity().getStringExtra("extra_url"));
    }

    @Test
    public void aPullThatFailsEndsAndSaysWhy() {
        SearchActivity activity = Robolectric.setupActivity(SearchActivity.class);
        PullToRefreshListView list = activity.findViewById(R.id.search_listview);
        // The list gets a size first; without a layout it would have no room for the 600-pixel
        // pull.
        list.layout(0, 0, 480, 800);
        com.renvevik.android.fragment.ModuleZiXunTest.pull(list, 600);
        // The pull starts a refresh even with no keyword; the refresh must then end on its own and
        // ask for one.
        assertTrue(list.isRefreshing());
        Wait.until(() -> !list.isRefreshing());
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast("请输入关键字"));

        ((EditText) activity.findViewById(R.id.search_et)).setText("我的");
        Wait.click(activity.findViewById(R.id.searchBtn));
        ListActivityTest.rows(activity, R.id.search_listview, 3);
        // With the list filled by a search, the same helper pulls with the sign flipped (-600)
        // while the server is down.
        com.renvevik.android.fragment.ModuleZiXunTest.pullWhileTheServerIsDown(list, -600);
    }
}
