/*
 * Robolectric tests of the question list screen, run against the server that Wait.startServer
 * runs. Each test builds the activity and waits for the list adapter to fill. It then finds a row
 * by its content text, either to check its fields or to check which screen a tap starts. One test
 * stops the server to bring up the retry button, and starts it again before tapping retry. The
 * public static row helper also works on any ListView outside this class.
 */
package com.renvevik.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvevik.android.R;
import com.renvevik.android.Wait;
import com.renvevik.android.fragment.ModuleZiXunTest;
import com.renvevik.server.AppServer;
import com.taobao.openimui.entity.CustomQuestion;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AllQuestionActivityTest {

    @Before
    public void setUp() {
        // The list loads its questions from this server, so the server runs before every test. The
        // error test stops it and restarts it on its own.
        Wait.startServer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The row of the list that shows a question with this content. */
    public static View row(ListView rows, String content) {
        // Blocks until an adapter exists and has at least one row, so the loop below never reads
        // an absent or empty adapter.
        Wait.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each position, so the
            // view returned is not one the list recycles.
            View row = rows.getAdapter().getView(i, null, rows);
            // Rows without a content_text view are skipped before the cast, so a row of another
            // layout cannot throw here.
            if (row.findViewById(R.id.content_text) != null
                    && content.equals(((TextView) row.findViewById(R.id.content_text)).getText().toString())) {
                return row;
            }
        }
        // A missing question fails the test with its content named, rather than with a null
        // pointer at the caller.
        throw new AssertionError(content + " not listed");
    }

    @Test
    public void listsQuestionsByPageAndOpensOne() {
        AllQuestionActivity activity = Robolectric.setupActivity(AllQuestionActivity.class);
        PullToRefreshListView list = activity.findViewById(R.id.question_listview);
        ListView rows = list.getRefreshableView();
        View row = row(rows, "七八是多少？");
        assertEquals("20积分", ((TextView) row.findViewById(R.id.offer_score)).getText().toString());
        assertEquals("数学", ((TextView) row.findViewById(R.id.subject)).getText().toString());
        // The count after the first load is compared after the pull to refresh below: a refresh
        // must give the same number of rows, not add a second page.
        int count = rows.getAdapter().getCount();

        Wait.click(row);
        // Tapping the row must start the detail screen with a positive questionId; 0 is the
        // default, so a missing extra fails the check.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuestionDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getIntExtra("questionId", 0) > 0);
        // With no one logged in, tapping the asker's name must lead to the login screen instead.
        Wait.click(row.findViewById(R.id.user_name));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Robolectric lays nothing out by itself, so the list is given a 480 by 800 frame before
        // the 300 pull is made on it.
        list.layout(0, 0, 480, 800);
        ModuleZiXunTest.pull(list, 300);
        // The refresh must end before rows are counted again.
        Wait.until(() -> !list.isRefreshing());
        assertEquals(count, rows.getAdapter().getCount());
    }

    @Test
    public void showsAnErrorWithRetryWhileTheServerIsDown() {
        // Stopped before the activity is built, so its first load fails and the empty view with
        // the retry button shows.
        AppServer.stop();
        AllQuestionActivity activity = Robolectric.setupActivity(AllQuestionActivity.class);
        // The retry button is found by type within the list view's children, through the
        // depth-first find below.
        Button retry = find((android.view.ViewGroup) activity.findViewById(R.id.question_listview));
        Wait.until(() -> retry.getVisibility() == View.VISIBLE);
        Wait.startServer();
        Wait.click(retry);
        // After the restart, a single tap on retry must load the list; row waits until the known
        // question appears.
        row(((PullToRefreshListView) activity.findViewById(R.id.question_listview)).getRefreshableView(), "七八是多少？");
    }

    /** The empty view's retry button, among the list's children. */
    private static Button find(android.view.ViewGroup group) {
        // Depth-first: returns the first Button among the children, descending into nested groups,
        // or null when there is none. A group that holds a button is searched twice, once to test
        // and once to return.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button) return (Button) child;
            if (child instanceof android.view.ViewGroup && find((android.view.ViewGroup) child) != null) {
                return find((android.view.ViewGroup) child);
            }
        }
        return null;
    }

    @Test
    public void askingLogsInFirstThenPutsTheQuestionOnTop() {
        AllQuestionActivity activity = Robolectric.setupActivity(AllQuestionActivity.class);
        // Asking while logged out must start the login screen first.
        Wait.click(activity.findViewById(R.id.publish_question));
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        // Logs in through LoginActivityTest's helper, then hands the activity the login result,
        // which must send it on to the publish screen.
        LoginActivityTest.login("13800000001", "123456");
        shadowOf(activity).receiveResult(login, LoginActivity.RESULT_LOGIN_OK, new Intent());
        Intent publish = shadowOf(activity).getNextStartedActivity();
        assertEquals(PublishQuestionActivity.class.getName(), publish.getComponent().getClassName());
        // The publish helper gives back the result intent, whose submit_question extra holds the
        // new question.
        Intent result = PublishQuestionActivityTest.ask(publish, "新问题放在最上面");
        // The result is delivered with code 7.
        shadowOf(activity).receiveResult(publish, 7, result);

        ListView rows = ((PullToRefreshListView) activity.findViewById(R.id.question_listview)).getRefreshableView();
        // The new question is expected at adapter position 0, matched by ID against the one in the
        // result, and its row must show its content.
        CustomQuestion top = (CustomQuestion) rows.getAdapter().getItem(0);
        assertEquals(((CustomQuestion) result.getSerializableExtra("submit_question")).getID(), top.getID());
        row(rows, "新问题放在最上面");
    }
}
