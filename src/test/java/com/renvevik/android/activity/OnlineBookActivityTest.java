/*
 * Drives the online book store. open() starts from the store home built by ModuleBFragmentTest,
 * clicks a shortcut or a category cell, and runs the OnlineBookActivity that click started until a
 * given number of books show. From there the tests filter by grade through BookMenuActivity, open
 * book pages, read online, and download books, then check the file on disk and the shelf. setUp
 * grants the storage permissions because downloads write files. The server must be up, since every
 * list and detail page is loaded from it.
 */
package com.renvevik.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.renvevik.android.R;
import com.renvevik.android.Wait;
import com.renvevik.android.download.DownloadInfo;
import com.renvevik.android.download.DownloadManager;
import com.renvevik.android.entry.BookInfo;
import com.renvevik.android.fragment.ModuleBFragmentTest;
import com.renvevik.android.reader.Read;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OnlineBookActivityTest {

    @Before
    public void setUp() {
        Wait.startServer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** The store home's list of that grid cell or shortcut, once this many books show. */
    private static OnlineBookActivity open(int viewId, int cell, int books) {
        MainActivity home = ModuleBFragmentTest.storeHome();
        GridView grid = home.findViewById(R.id.classify);
        // A non-zero viewId clicks that shortcut view. Zero clicks the category grid cell at index
        // cell instead.
        Wait.click(viewId != 0 ? home.findViewById(viewId) : grid.getAdapter().getView(cell, null, grid));
        Intent started = shadowOf(home).getNextStartedActivity();
        OnlineBookActivity activity = Robolectric.buildActivity(OnlineBookActivity.class, started).setup().get();
        Wait.until(() -> rows(activity).getAdapter().getCount() == books);
        return activity;
    }

    private static GridView rows(Activity activity) {
        return ((PullToRefreshGridView) activity.findViewById(R.id.online_book_grid)).getRefreshableView();
    }

    private static Intent tap(OnlineBookActivity activity, int i) {
        Wait.click(rows(activity).getAdapter().getView(i, null, rows(activity)));
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Chooses a grade in the filter screen that the list started, and hands the choice back. */
    private static void filter(Activity list, String grade) {
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(BookMenuActivity.class.getName(), started.getComponent().getClassName());
        BookMenuActivity menu = Robolectric.buildActivity(BookMenuActivity.class, started).setup().get();
        GridView grades = menu.findViewById(R.id.bookcenter_menu_grade);
        Wait.until(() -> grades.getAdapter() != null);
        // Clicks every cell whose text matches, not only the first one.
        for (int i = 0; i < grades.getAdapter().getCount(); i++) {
            TextView cell = grades.getAdapter().getView(i, null, grades).findViewById(R.id.menu);
            if (grade.contentEquals(cell.getText())) {
                Wait.click(cell);
            }
        }
        Wait.click(menu.findViewById(R.id.btn_confirm));
        // The menu's result intent goes back to the list by hand with result code 0, and the list
        // then reloads with the chosen grade.
        shadowOf(list).receiveResult(started, 0, shadowOf(menu).getResultIntent());
    }

    @Test
    public void booksByKindFilteredByGradeOpenTheirPages() {
        // The latestBook shortcut lists two textbooks, and the 一年级 filter leaves one of them.
        OnlineBookActivity textbooks = open(R.id.latestBook, 0, 2);
        Wait.click(textbooks.findViewById(R.id.menu));
        filter(textbooks, "一年级");
        Wait.until(() -> rows(textbooks).getAdapter().getCount() == 1);
        assertEquals("语文一年级上册", ((BookInfo) rows(textbooks).getAdapter().getItem(0)).getBOOK_NAME());
        Intent detail = tap(textbooks, 0);
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2, detail.getIntExtra("book_id", 0));

        // Each list kind opens its own detail screen. The second shortcut opens
        // OtherBookDetailActivity, and the first category cell opens SrcDetailActivity with the
        // story's title.
        assertEquals(OtherBookDetailActivity.class.getName(), tap(open(R.id.latestBookTwo, 0, 1), 0).getComponent().getClassName());
        Intent stories = tap(open(0, 0, 1), 0);
        assertEquals(SrcDetailActivity.class.getName(), stories.getComponent().getClassName());
        assertEquals("龟兔赛跑", stories.getStringExtra("src_title"));
    }

    @Test
    public void bookPageShowsTheBookReadsOnlineAndRetriesOffline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved here so it can be restored after the offline start.
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Intent intent = new Intent().putExtra("book_id", 1).putExtra("book_type", 0);
        BookDetailActivity activity = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
        // With no network, the page starts in its error layout. Retry after the network is
        // restored loads the book's name, grade and two menu rows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_layout).getVisibility());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        Wait.click(activity.findViewById(R.id.retry));
        TextView name = activity.findViewById(R.id.name);
        Wait.until(() -> "英语三年级上册".contentEquals(name.getText()));
        assertEquals("三年级", ((TextView) activity.findViewById(R.id.grade)).getText().toString());
        assertEquals(2, ((ListView) activity.findViewById(R.id.menu_listview)).getAdapter().getCount());

        Wait.click(activity.findViewById(R.id.share));
        assertEquals("分享到", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.read).getVisibility());
        // Read starts DianXActivity for book 1 with the online flag set.
        Wait.click(activity.findViewById(R.id.read));
        Intent read = shadowOf(activity).getNextStartedActivity();
        assertEquals(DianXActivity.class.getName(), read.getComponent().getClassName());
        assertEquals(1, read.getIntExtra("book_id", 0));
        assertTrue(read.getBooleanExtra("online", false));
    }

    @Test
    public void downloadsATextBookOpensItAndPutsItOnTheShelf() {
        Intent intent = new Intent().putExtra("book_id", 5).putExtra("book_type", 5);
        OtherBookDetailActivity activity = Robolectric.buildActivity(OtherBookDetailActivity.class, intent).setup().get();
        Wait.until(() -> "课本故事".contentEquals(((TextView) activity.findViewById(R.id.name)).getText()));
        Button download = activity.findViewById(R.id.down_confirm);
        Wait.click(download);
        // Idling 300 ms runs the work posted after the click before the test waits for the button
        // to read open.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        Wait.until(() -> activity.getString(R.string.open).contentEquals(download.getText()));
        DownloadInfo info = DownloadManager.getInstance().getDownloadInfo("课本故事");
        // The text is expected at the save path with _suny100/book.txt appended.
        assertTrue(new java.io.File(info.getFileSavePath() + "_suny100/book.txt").isFile());
        android.view.ViewGroup shelf = Robolectric.setupActivity(BookShelfActivity.class).findViewById(R.id.pager);
        Wait.until(() -> shelf.getChildCount() > 0);
        // The first shelf page must hold exactly the one downloaded book.
        assertEquals(1, ((GridView) shelf.getChildAt(0)).getAdapter().getCount());

        // The same button, now labelled open, starts Read with a path ending in book.txt.
        Wait.click(download);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        Intent read = shadowOf(activity).getNextStartedActivity();
        assertEquals(Read.class.getName(), read.getComponent().getClassName());
        assertTrue(read.getStringExtra("path").endsWith("book.txt"));
    }

    @Test
    public void aDownloadedPictureBookStaysAndItsPageOpensIt() {
        Intent intent = new Intent().putExtra("book_id", 6).putExtra("book_type", 1);
        OtherBookDetailActivity first = Robolectric.buildActivity(OtherBookDetailActivity.class, intent).setup().get();
        Wait.until(() -> "小熊过河".contentEquals(((TextView) first.findViewById(R.id.name)).getText()));
        // This book type shows no read button.
        assertEquals(View.GONE, first.findViewById(R.id.read).getVisibility());
        Wait.click(first.findViewById(R.id.down_confirm));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        Wait.until(() -> first.getString(R.string.open).contentEquals(((Button) first.findViewById(R.id.down_confirm)).getText()));

        // A second detail screen for the same book must come up already labelled open.
        OtherBookDetailActivity again = Robolectric.buildActivity(OtherBookDetailActivity.class, intent).setup().get();
        Button open = again.findViewById(R.id.down_confirm);
        Wait.until(() -> again.getString(R.string.open).contentEquals(open.getText()));
        Wait.click(open);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        // Opening it starts BookActivity, and the download record remains in DownloadManager.
        assertEquals(BookActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(DownloadManager.getInstance().getDownloadInfo("小熊过河") != null);
    }
}
