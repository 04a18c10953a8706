/*
 * Tests ListActivity, which lists a folder's children by file_id with interface_type 4. Folder
 * rows start a nested ListActivity, file rows start a page with its URL, and a folder of articles
 * shows a share button. rows() is shared with ExtraActivityTest. The server is started both before
 * and after each test, because the retry test stops it and later tests need it running.
 */
package com.renvevik.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvevik.android.R;
import com.renvevik.android.Wait;
import com.renvevik.server.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ListActivityTest {

    @Before
    public void setUp() {
        Wait.startServer();
    }

    @After
    public void tearDown() {
        Wait.startServer();
    }

    /**
     * The wait is for an exact count, so a list with more rows than expected does not satisfy it
     * either.
     */
    static ListView rows(android.app.Activity activity, int id, int count) {
        ListView rows = ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
        Wait.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == count);
        return rows;
    }

    private static ListActivity open(int folder, String title) {
        Intent intent = new Intent().putExtra("file_id", folder).putExtra("interface_type", 4).putExtra("voice_title", title);
        return Robolectric.buildActivity(ListActivity.class, intent).setup().get();
    }

    @Test
    public void foldersOpenNestedListsAndFilesOpenTheirPage() {
        ListActivity activity = open(10, "写人");
        ListView rows = rows(activity, R.id.voice_listview, 3);
        // Folder 10 hides the share button. Only folder 12, which holds articles, shows one.
        assertEquals(View.GONE, activity.findViewById(R.id.share).getVisibility());

        Wait.tapRow(rows, 0);
        Intent nested = shadowOf(activity).getNextStartedActivity();
        assertEquals(ListActivity.class.getName(), nested.getComponent().getClassName());
        // The nested intent carries the child folder's id, 12, and its title.
        assertEquals(12, nested.getIntExtra("file_id", 0));
        assertEquals("三年级写人", nested.getStringExtra("voice_title"));

        Wait.tapRow(rows, 1);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://app-res.learnhub.example/res/composition/101.htm", page.getStringExtra("extra_url"));
        // File pages are started with the minsize flag set.
        assertTrue(page.getBooleanExtra("minsize", false));
    }

    @Test
    public void aFolderOfArticlesCanBeShared() {
        ListActivity activity = open(12, "三年级写人");
        rows(activity, R.id.voice_listview, 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.share).getVisibility());
        Wait.click(activity.findViewById(R.id.share));
        // Picks the first share target. Wait.idle lets the share finish before the toast is
        // checked.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Wait.idle();
        assertTrue(ShadowToast.showedToast("分享成功"));
    }

    @Test
    public void anErrorShowsRetryThatLoadsAgain() {
        AppServer.stop();
        ListActivity activity = open(11, "写景");
        // In the empty view, child 1 holds the error text and child 2 is the retry control. The
        // lines below depend on this child order.
        ViewGroup empty = (ViewGroup) ((PullToRefreshListView) activity.findViewById(R.id.voice_listview))
                .getRefreshableView().getEmptyView();
        Wait.until(() -> activity.getString(R.string.empty_error).contentEquals(((TextView) empty.getChildAt(1)).getText()));
        Wait.startServer();
        Wait.click(empty.getChildAt(2));
        // After retry with the server back up, the single row of folder 11 must load.
        rows(activity, R.id.voice_listview, 1);

        com.renvevik.android.fragment.ModuleZiXunTest.pullWhileTheServerIsDown(activity.findViewById(R.id.voice_listview), -600);
    }
}
