/*
 * Robolectric tests of the circle tab of the main screen: paging between its two pages, the show
 * list filtered by type and order, and posting a show with a picture. circle taps the tab, takes
 * the fragment the manager holds at index 1, and waits for the five type cells of its show
 * fragment. Small helpers reach that fragment's list and type grid, and content decodes a row's
 * SHOW_CONTENT with BinaryUtils. Two tests stop AppServer to drive the error path, then start the
 * server again through Wait before going on.
 */
package com.renvevik.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvevik.android.R;
import com.renvevik.android.Wait;
import com.renvevik.android.activity.ImageSelectorActivity;
import com.renvevik.android.activity.LoginActivity;
import com.renvevik.android.activity.LoginActivityTest;
import com.renvevik.android.activity.MainActivity;
import com.renvevik.android.activity.PublishQuestionActivityTest;
import com.renvevik.android.activity.ShowDetailActivity;
import com.renvevik.android.entry.ShowInfo;
import com.renvevik.android.utils.BinaryUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ModuleCFragmentTest {

    @Before
    public void setUp() {
        Wait.startServer();
    }

    /** The circle tab of a new main screen, once the show types have come. */
    static ModuleCFragment circle(MainActivity activity) {
        Wait.click(activity.findViewById(R.id.tab_circle));
        // The cast assumes the fragment at index 1 is a ModuleCFragment; a ClassCastException here
        // means the manager holds its fragments in a different order.
        ModuleCFragment circle = (ModuleCFragment) activity.getSupportFragmentManager().getFragments().get(1);
        GridView types = circle.showFragment.getView().findViewById(R.id.show_menu_grade);
        // The test waits until the type grid lists exactly five cells rather than asserting at
        // once.
        Wait.until(() -> types.getAdapter().getCount() == 5);
        return circle;
    }

    static ListView rows(ShowFragment shows) {
        // getRefreshableView unwraps the pull-to-refresh wrapper to the plain ListView that holds
        // the adapter.
        return ((PullToRefreshListView) shows.getView().findViewById(R.id.show_listview)).getRefreshableView();
    }

    /** The type tab of that name, tapped. */
    static void tapType(ShowFragment shows, String name) {
        GridView types = shows.getView().findViewById(R.id.show_menu_grade);
        for (int i = 0; i < types.getAdapter().getCount(); i++) {
            // Each cell is built fresh through getView with no convertView, and the click goes to
            // its R.id.menu label, not to the grid item itself.
            TextView label = types.getAdapter().getView(i, null, types).findViewById(R.id.menu);
            // contentEquals compares the name with the label's CharSequence without converting it
            // to a String first.
            if (name.contentEquals(label.getText())) {
                Wait.click(label);
                return;
            }
        }
        // Reached only when no label matches, so a misspelt type name fails the test instead of
        // silently tapping nothing.
        throw new AssertionError("no type " + name);
    }

    private static String content(ListView rows, int i) {
        return BinaryUtils.binaryToString(((ShowInfo) rows.getAdapter().getItem(i)).getSHOW_CONTENT());
    }

    @Test
    public void circleTabPagesBetweenShowsAndQuestions() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ModuleCFragment circle = circle(activity);
        TextView shows = circle.getView().findViewById(R.id.text_my_question);
        TextView questions = circle.getView().findViewById(R.id.text_my_answer);
        Wait.click(questions);
        // After the questions label is tapped, the pager is on page 1, that label is red, tag2
        // shows and tag1 is gone. Tapping shows brings the pager back to page 0.
        assertEquals(1, circle.viewPager.getCurrentItem());
        assertEquals(Color.RED, questions.getCurrentTextColor());
        assertEquals(View.VISIBLE, circle.getView().findViewById(R.id.tag2).getVisibility());
        assertEquals(View.GONE, circle.getView().findViewById(R.id.tag1).getVisibility());
        Wait.click(shows);
        assertEquals(0, circle.viewPager.getCurrentItem());
        assertEquals(Color.RED, shows.getCurrentTextColor());
    }

    @Test
    public void showsByTypeAndOrderOpenOne() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ShowFragment shows = circle(activity).showFragment;
        ListView rows = rows(shows);
        // Each step waits for an exact row count, 2 unfiltered and then 1 after 手工, so it sees its
        // own load rather than the previous list.
        Wait.until(() -> rows.getAdapter().getCount() == 2);
        assertEquals("画了一只猫", content(rows, 0));

        tapType(shows, "手工");
        Wait.until(() -> rows.getAdapter().getCount() == 1);
        assertEquals("我做的纸飞机", content(rows, 0));
        // 最多点赞 is found among the type cells by its label too, so ordering goes through the same
        // tapType path, and one row remains.
        tapType(shows, "最多点赞");
        Wait.until(() -> rows.getAdapter().getCount() == 1);

        Wait.click(rows.getAdapter().getView(0, null, rows));
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowDetailActivity.class.getName(), open.getComponent().getClassName());
        // show_id must equal the ID of row 0; 0 is the default when the extra is missing.
        assertEquals(((ShowInfo) rows.getAdapter().getItem(0)).getID(), open.getIntExtra("show_id", 0));

        // Wait.settle runs before the server stops, so requests already under way finish first.
        Wait.settle();
        com.renvevik.server.AppServer.stop();
        tapType(shows, "作文");
        // The empty view is a ViewGroup: child 1 holds the message text, and child 2 is tapped
        // once the server is back. The wait passes when child 1 shows empty_error.
        android.view.ViewGroup empty = (android.view.ViewGroup) rows.getEmptyView();
        Wait.until(() -> activity.getString(R.string.empty_error).contentEquals(((TextView) empty.getChildAt(1)).getText()));
        Wait.startServer();
        Wait.click(empty.getChildAt(2));
        Wait.settle();
        // After that tap, the type grid holds five cells again.
        assertEquals(5, ((GridView) shows.getView().findViewById(R.id.show_menu_grade)).getAdapter().getCount());
    }

    @Test
    public void postsAShowWithAPictureAfterLoginAndPermission() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ShowFragment shows = circle(activity).showFragment;
        View post = shows.getView().findViewById(R.id.add_question);
        Wait.click(post);
        // Before a type is chosen, tapping post leaves answerLayout gone. After 绘画 is chosen, the
        // same tap shows it.
        assertEquals(View.GONE, shows.answerLayout.getVisibility());

        tapType(shows, "绘画");
        Wait.click(post);
        assertEquals(View.VISIBLE, shows.answerLayout.getVisibility());
        GridView pictures = shows.getView().findViewById(R.id.show_pic_grid);
        Wait.click(pictures.getAdapter().getView(0, null, pictures).findViewById(R.id.pic_imageview));
        // The picture tap requests permissions. The test grants what was asked on the shadow, then
        // calls onRequestPermissionsResult itself with a two-entry grant array.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity).grantPermissions(asked.requestedPermissions);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // peekNextStartedActivity reads the intent without removing it from the shadow's queue.
        assertEquals(ImageSelectorActivity.class.getName(), shadowOf(activity).peekNextStartedActivity().getComponent().getClassName());
        PublishQuestionActivityTest.pickPicture(activity, "cat.png");
        // With one picture picked, the grid has two cells: PublishQuestionActivityTest.addTile is
        // false for cell 0 and true for cell 1.
        assertEquals(2, pictures.getAdapter().getCount());
        assertTrue(!PublishQuestionActivityTest.addTile(pictures, 0) && PublishQuestionActivityTest.addTile(pictures, 1));

        ((EditText) shows.getView().findViewById(R.id.edit_content)).setText("又画了一只");
        Wait.click(shows.getView().findViewById(R.id.btn_reply_submit));
        // With no login yet, submit starts LoginActivity instead of posting.
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        LoginActivityTest.login("13800000002", "654321");
        View progress = shows.getView().findViewById(R.id.progress_layout);
        // The server is stopped after settling. The login result then shows progress_layout at
        // once, and the wait ends when it is gone again.
        Wait.settle();
        com.renvevik.server.AppServer.stop();
        shadowOf(activity).receiveResult(login, LoginActivity.RESULT_LOGIN_OK, new Intent());
        assertEquals(View.VISIBLE, progress.getVisibility());
        Wait.until(() -> progress.getVisibility() == View.GONE);
        Wait.startServer();
        // With the server up again, a second submit posts. The list reaches two rows, with the new
        // content first.
        Wait.click(shows.getView().findViewById(R.id.btn_reply_submit));
        ListView rows = rows(shows);
        Wait.until(() -> rows.getAdapter().getCount() == 2 && "又画了一只".equals(content(rows, 0)));
        ShowInfo posted = (ShowInfo) rows.getAdapter().getItem(0);
        assertEquals("绘画", posted.getSHOW_TYPE_NAME());
        // IMAGES is split on a literal pipe, escaped because split takes a regex; one part means
        // one picture.
        assertEquals(1, posted.getIMAGES().split("\\|").length);
        // answerLayout is hidden again once the post is listed.
        assertEquals(View.GONE, shows.answerLayout.getVisibility());
    }
}
