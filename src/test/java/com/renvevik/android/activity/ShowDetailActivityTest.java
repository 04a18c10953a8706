/*
 * Checks the show detail page against the test server. Its list holds the show as row 0, followed
 * by its comments. Likes count once per user across separate page instances, and a reply with text
 * and a picture is put at row 1 and closes the reply panel. A picture-only reply gets through a
 * failed upload and then an expired session, and sharing yields a card message that reopens the
 * same show. The open helper builds the page from a show_id extra and waits until the list holds
 * the header plus the expected comments, so every test starts from a loaded list.
 */
package com.renvevik.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.conversation.YWMessage;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvevik.android.R;
import com.renvevik.android.Wait;
import com.renvevik.android.entry.ShowComment;
import com.taobao.openimui.sample.ChattingOperationCustomSample;
import com.taobao.openimui.sample.SendChoiceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShowDetailActivityTest {

    @Before
    public void setUp() {
        Wait.startServer();
        // Camera and storage are granted up front so the picture picker used by the reply tests
        // isn't held up by a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A show's page, once the show and this many comments show. */
    private static ShowDetailActivity open(int showId, int comments) {
        Intent intent = new Intent().putExtra("show_id", showId);
        ShowDetailActivity activity = Robolectric.buildActivity(ShowDetailActivity.class, intent).setup().get();
        // The expected count is 1 + comments because row 0 is the show itself; for show 1 with one
        // comment the wait ends at two rows.
        Wait.until(() -> rows(activity).getAdapter().getCount() == 1 + comments);
        return activity;
    }

    /**
     * The pull-to-refresh widget wraps a plain ListView, and adapter counts and rows are read from
     * that inner view.
     */
    private static ListView rows(ShowDetailActivity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.answer_list)).getRefreshableView();
    }

    private static View row(ShowDetailActivity activity, int i) {
        // Builds a row from the adapter on each call rather than reading an on-screen child, so
        // checks go through the adapter's current data.
        return rows(activity).getAdapter().getView(i, null, rows(activity));
    }

    @Test
    public void showsTheShowAndItsComments() {
        ShowDetailActivity activity = open(1, 1);
        assertEquals("我做的纸飞机", ((TextView) row(activity, 0).findViewById(R.id.content_text)).getText().toString());
        assertEquals("手工", ((TextView) row(activity, 0).findViewById(R.id.type_name)).getText().toString());
        assertEquals("飞得真远", ((TextView) row(activity, 1).findViewById(R.id.content_text)).getText().toString());
    }

    @Test
    public void likesOncePerUser() {
        LoginActivityTest.login("13800000001", "123456");
        ShowDetailActivity first = open(1, 1);
        // A second page is opened before any like, so its header still shows 0 and its click acts
        // as a repeat like from the same user.
        ShowDetailActivity second = open(1, 1);
        View header = row(first, 0);
        Wait.click(header.findViewById(R.id.fav_icon));
        TextView count = header.findViewById(R.id.fav_text);
        // The count turns to 1 only after the server answers, hence the wait rather than an
        // immediate check.
        Wait.until(() -> "1".contentEquals(count.getText()));
        assertEquals(R.mipmap.fav_click,
                shadowOf(((ImageView) header.findViewById(R.id.fav_icon)).getDrawable()).getCreatedFromResId());

        View again = row(second, 0);
        Wait.click(again.findViewById(R.id.fav_icon));
        Wait.idle();
        // After the repeat like the second page still shows 0, and a freshly opened page shows 1,
        // so one like was counted in total.
        assertEquals("0", ((TextView) again.findViewById(R.id.fav_text)).getText().toString());
        assertEquals("1", ((TextView) row(open(1, 1), 0).findViewById(R.id.fav_text)).getText().toString());
    }

    @Test
    public void commentsWithTextAndAPictureOnTop() throws Exception {
        LoginActivityTest.login("13800000001", "123456");
        ShowDetailActivity activity = open(1, 1);
        Wait.click(activity.findViewById(R.id.write_answer));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.answer_layout).getVisibility());
        GridView pictures = activity.findViewById(R.id.reply_pic_grid);
        // Tapping the first grid cell opens the picker that pickPicture then answers with
        // plane.png.
        Wait.click(pictures.getAdapter().getView(0, null, pictures).findViewById(R.id.pic_imageview));
        PublishQuestionActivityTest.pickPicture(activity, "plane.png");
        ((EditText) activity.findViewById(R.id.edit_content)).setText("我也折了一个");
        Wait.click(activity.findViewById(R.id.btn_reply_submit));
        // Three rows means the show, the new comment and the older one; the new comment sits at
        // row 1, right under the show.
        Wait.until(() -> rows(activity).getAdapter().getCount() == 3);
        ShowComment comment = (ShowComment) rows(activity).getAdapter().getItem(1);
        assertFalse(comment.getIMAGES().isEmpty());
        assertEquals("我也折了一个", ((TextView) row(activity, 1).findViewById(R.id.content_text)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.answer_layout).getVisibility());
    }

    @Test
    public void aPictureOnlyCommentIsSentOnceAfterAFailedUploadAndAgainAfterARenewal() throws Exception {
        LoginActivityTest.login("13800000001", "123456");
        ShowDetailActivity activity = open(1, 1);
        Wait.click(activity.findViewById(R.id.write_answer));
        GridView pictures = activity.findViewById(R.id.reply_pic_grid);
        PublishQuestionActivityTest.pickOne(activity, pictures, "boat.png");

        // Lets pending work finish before the server goes down, so only the submit below meets the
        // outage.
        Wait.settle();
        com.renvevik.server.AppServer.stop();
        Wait.click(activity.findViewById(R.id.btn_reply_submit));
        // With the server stopped the upload fails and the upload_failed toast must show.
        Wait.until(() -> org.robolectric.shadows.ShadowToast.showedToast(activity.getString(R.string.upload_failed)));
        Wait.startServer();
        // A bad session forces a renewal on the retry; the list reaching three rows shows the
        // comment was posted after that renewal.
        com.renvevik.android.AppContext.sessionId = "expired";
        Wait.click(activity.findViewById(R.id.btn_reply_submit));
        Wait.until(() -> rows(activity).getAdapter().getCount() == 3);
        ShowComment comment = (ShowComment) rows(activity).getAdapter().getItem(1);
        // Splitting IMAGES on the bar and getting one part means boat.png was attached once, not
        // once per attempt.
        assertEquals(1, comment.getIMAGES().split("\\|").length);
        assertTrue(comment.getIMAGES().endsWith("boat.png"));
    }

    @Test
    public void sharesTheShowAsACardThatOpensIt() throws Exception {
        LoginActivityTest.login("13800000001", "123456");
        ShowDetailActivity activity = open(2, 0);
        Wait.click(activity.findViewById(R.id.share_question));
        // The share click starts the send-choice screen with the card in the send_message extra.
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(SendChoiceActivity.class.getName(), send.getComponent().getClassName());
        YWMessage card = (YWMessage) send.getSerializableExtra("send_message");
        // Handing that card to the chat click handler must start ShowDetailActivity with show_id
        // 2, the id of the shared show.
        new ChattingOperationCustomSample(null).onMessageClick(activity, card);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(2, open.getIntExtra("show_id", 0));
    }
}
