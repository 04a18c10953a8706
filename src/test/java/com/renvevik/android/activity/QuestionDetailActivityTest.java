/*
 * Exercises a question's page: it loads the question as row 0 with its answers below, lets a user
 * open a reply panel, send answers and replies, accept an answer for the asker's bounty, survive
 * failed uploads and expired sessions, keep what is shown when offline, review picked pictures and
 * share the question into a chat. Helpers open a page and wait for a given number of answers, read
 * rows, send an answer and wait for the list to grow, and set up a question asked by one user and
 * answered by another. Tests chain these with logins to switch the acting user.
 */
package com.renvevik.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.conversation.YWMessage;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvevik.android.R;
import com.renvevik.android.Wait;
import com.renvevik.server.Accounts;
import com.taobao.openimui.entity.CustomAnswer;
import com.taobao.openimui.entity.CustomQuestion;
import com.taobao.openimui.sample.SendChoiceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class QuestionDetailActivityTest {

    @Before
    public void setUp() {
        Wait.startServer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A question's page, once the question and this many answers show. */
    static QuestionDetailActivity open(int questionId, int answers) {
        Intent intent = new Intent().putExtra("questionId", questionId);
        QuestionDetailActivity activity = Robolectric.buildActivity(QuestionDetailActivity.class, intent).setup().get();
        ListView rows = rows(activity);
        // The list holds the question itself plus its answers, so a page with 2 answers waits for
        // 3 rows.
        Wait.until(() -> rows.getAdapter().getCount() == 1 + answers);
        return activity;
    }

    static ListView rows(QuestionDetailActivity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.answer_list)).getRefreshableView();
    }

    /** Row i of the page, as the list shows it. */
    static View row(QuestionDetailActivity activity, int i) {
        // Builds the row view anew on each call from the adapter's current item.
        return rows(activity).getAdapter().getView(i, null, rows(activity));
    }

    /** Writes an answer in the open reply panel and sends it; the answer shows as row 1. */
    static void send(QuestionDetailActivity activity, String text) {
        // Counting first lets the wait below detect exactly one new row; if no answer is added,
        // this wait never succeeds.
        int count = rows(activity).getAdapter().getCount();
        ((EditText) activity.findViewById(R.id.edit_content)).setText(text);
        Wait.click(activity.findViewById(R.id.btn_reply_submit));
        Wait.until(() -> rows(activity).getAdapter().getCount() == count + 1);
    }

    /** Asks a question as the first user and answers it as the third; the first user is logged in again. */
    static int askedAndAnswered(String question, String answer) {
        LoginActivityTest.login("13800000001", "123456");
        // The 800 points cover the asker's bounty.
        Accounts.user(1).points = 800;
        int id = PublishQuestionActivityTest.ask(question).getID();
        LoginActivityTest.login("13800000003", "111111");
        QuestionDetailActivity activity = open(id, 0);
        // Tapping add_pic opens the reply panel before sending.
        Wait.click(activity.findViewById(R.id.add_pic));
        send(activity, answer);
        LoginActivityTest.login("13800000001", "123456");
        return id;
    }

    @Test
    public void showsTheQuestionAndItsAnswers() {
        // Question 1 already has one answer on the server before this test adds anything.
        QuestionDetailActivity activity = open(1, 1);
        assertEquals("七八是多少？", ((TextView) row(activity, 0).findViewById(R.id.emoj_content_text)).getText().toString());
        assertEquals("五十六", ((TextView) row(activity, 1).findViewById(R.id.content_text)).getText().toString());
        assertEquals("小刚", ((TextView) row(activity, 1).findViewById(R.id.user_name)).getText().toString());
    }

    @Test
    public void answersAndRepliesButSendsNoEmptyAnswer() {
        LoginActivityTest.login("13800000002", "654321");
        QuestionDetailActivity activity = open(2, 0);
        GridView asked = row(activity, 0).findViewById(R.id.question_pic_grid);
        // Question 2 carries four pictures, and its last cell still gets a positive width.
        assertEquals(4, asked.getAdapter().getCount());
        assertTrue(asked.getAdapter().getView(3, null, asked).findViewById(R.id.pic_imageview).getLayoutParams().width > 0);
        Wait.click(activity.findViewById(R.id.add_pic));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.answer_layout).getVisibility());
        // Submitting with an empty panel sends nothing: once the queue has run, only the question
        // row remains.
        Wait.click(activity.findViewById(R.id.btn_reply_submit));
        Wait.idle();
        assertEquals(1, rows(activity).getAdapter().getCount());

        send(activity, "李白 ✍️");
        assertEquals("李白 ✍️", ((TextView) row(activity, 1).findViewById(R.id.content_text)).getText().toString());
        // A sent answer closes the reply panel.
        assertEquals(View.GONE, activity.findViewById(R.id.answer_layout).getVisibility());

        LoginActivityTest.login("13800000003", "111111");
        QuestionDetailActivity asker = open(2, 1);
        // Tapping the reply icon on an answer addresses the next message to its author: the stored
        // reply carries that user's id, 2, and its text shows with an @ mention in front.
        Wait.click(row(asker, 1).findViewById(R.id.reply_icon));
        send(asker, "对的");
        CustomAnswer reply = (CustomAnswer) rows(asker).getAdapter().getItem(1);
        assertEquals(2, reply.getAT_USER_ID());
        assertEquals("@小红对的", ((TextView) row(asker, 1).findViewById(R.id.content_text)).getText().toString());
    }

    @Test
    public void askerAcceptsOnlyAfterConfirmingAndTheBountyMoves() {
        int id = askedAndAnswered("一加一？", "二");
        QuestionDetailActivity activity = open(id, 1);
        TextView adopt = row(activity, 1).findViewById(R.id.adopt);
        assertEquals("采纳", adopt.getText().toString());
        Wait.click(adopt);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Cancelling the confirmation leaves the answer unaccepted.
        Wait.click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals("采纳", ((TextView) row(activity, 1).findViewById(R.id.adopt)).getText().toString());

        int points = Accounts.user(3).points;
        Wait.click(adopt);
        Wait.click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        // The bounty was 10, the first bounty ask uses, so accepting moves exactly 10 points to
        // the answerer.
        Wait.until(() -> Accounts.user(3).points == points + 10);
        assertEquals("已采纳", ((TextView) row(activity, 1).findViewById(R.id.adopt)).getText().toString());

        QuestionDetailActivity again = open(id, 1);
        // Once an answer is accepted, a reopened page hides its bottom bar and still shows the
        // accepted label.
        assertEquals(View.GONE, again.findViewById(R.id.bottom_view).getVisibility());
        assertEquals("已采纳", ((TextView) row(again, 1).findViewById(R.id.adopt)).getText().toString());
    }

    @Test
    public void onlyTheAskerAcceptsAndOnlyOnce() {
        int id = askedAndAnswered("二加二？", "四");
        LoginActivityTest.login("13800000002", "654321");
        // User 2 neither asked nor answered and sees no visible accept control.
        assertNotEquals(View.VISIBLE, row(open(id, 1), 1).findViewById(R.id.adopt).getVisibility());

        LoginActivityTest.login("13800000003", "111111");
        QuestionDetailActivity answerer = open(id, 1);
        Wait.click(answerer.findViewById(R.id.add_pic));
        send(answerer, "还是四");
        LoginActivityTest.login("13800000001", "123456");
        // Both pages are opened before any acceptance, so the second is stale when it tries to
        // accept the other answer after the first page succeeded.
        QuestionDetailActivity first = open(id, 2);
        QuestionDetailActivity second = open(id, 2);
        int points = Accounts.user(3).points;
        Wait.click(row(first, 1).findViewById(R.id.adopt));
        Wait.click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        Wait.until(() -> Accounts.user(3).points == points + 10);
        Wait.click(row(second, 2).findViewById(R.id.adopt));
        Wait.click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        Wait.idle();
        // The second acceptance is refused, so the answerer's points rise only once.
        assertEquals(points + 10, Accounts.user(3).points);
        QuestionDetailActivity after = open(id, 2);
        assertEquals("已采纳", ((TextView) row(after, 1).findViewById(R.id.adopt)).getText().toString());
        assertNotEquals("已采纳", ((TextView) row(after, 2).findViewById(R.id.adopt)).getText().toString());
    }

    @Test
    public void anAnswerSendsItsPictureOnceAfterAFailedUploadAndAgainAfterARenewal() throws Exception {
        LoginActivityTest.login("13800000002", "654321");
        QuestionDetailActivity activity = open(1, 1);
        Wait.click(activity.findViewById(R.id.add_pic));
        GridView pictures = activity.findViewById(R.id.reply_pic_grid);
        PublishQuestionActivityTest.pickOne(activity, pictures, "sum.png");
        View progress = activity.findViewById(R.id.progress_layout);

        // Waits for the page to settle before stopping the server, so that only the submit meets
        // it down.
        Wait.settle();
        com.renvevik.server.AppServer.stop();
        Wait.click(activity.findViewById(R.id.btn_reply_submit));
        assertEquals(View.VISIBLE, progress.getVisibility());
        Wait.until(() -> progress.getVisibility() == View.GONE);
        Wait.startServer();
        // The server is back, but the session id is replaced so the retry meets an expired session
        // and has to renew it.
        com.renvevik.android.AppContext.sessionId = "expired";
        Wait.click(activity.findViewById(R.id.btn_reply_submit));
        // Three rows: the question, the existing answer and the new one.
        Wait.until(() -> rows(activity).getAdapter().getCount() == 3);
        CustomAnswer answer = (CustomAnswer) rows(activity).getAdapter().getItem(1);
        // Exactly one picture path, ending with the picked file, shows the picture was neither
        // sent twice nor lost across the failure and the renewal.
        assertEquals(1, answer.getIMAGES_LARGE().split("\\|").length);
        assertTrue(answer.getIMAGES_LARGE().endsWith("sum.png"));
    }

    @Test
    public void offlineTheAnswersShowOnceThePullsEndAndAnUnseenQuestionSaysItFailed() {
        QuestionDetailActivity activity = open(1, 1);
        PullToRefreshListView list = activity.findViewById(R.id.answer_list);
        // Gives the list a size so pull gestures can act on it.
        list.layout(0, 0, 480, 800);
        Wait.settle();
        com.renvevik.server.AppServer.stop();
        com.renvevik.android.fragment.ModuleZiXunTest.pull(list, 600);
        Wait.until(() -> !list.isRefreshing());
        // With the server down, the question and its one answer stay listed after the pull ends.
        assertEquals(2, rows(activity).getAdapter().getCount());
        // A pull the other way starts refreshing and must also end.
        com.renvevik.android.fragment.ModuleZiXunTest.pull(list, -600);
        assertTrue(list.isRefreshing());
        Wait.until(() -> !list.isRefreshing());

        // Question 2 has not loaded in this test, so with no server the page shows the load error
        // text in the second child of its loading layout.
        QuestionDetailActivity unseen = Robolectric.buildActivity(QuestionDetailActivity.class, new Intent().putExtra("questionId", 2)).setup().get();
        android.view.ViewGroup loading = unseen.findViewById(R.id.loading_layout);
        Wait.until(() -> unseen.getString(R.string.load_error).contentEquals(((TextView) loading.getChildAt(1)).getText()));
        // Restarts the server this test stopped.
        Wait.startServer();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void removesAPickedPictureInThePhotoReview() throws Exception {
        LoginActivityTest.login("13800000002", "654321");
        QuestionDetailActivity activity = open(1, 1);
        Wait.click(activity.findViewById(R.id.add_pic));
        GridView pictures = activity.findViewById(R.id.reply_pic_grid);
        Wait.click(pictures.getAdapter().getView(0, null, pictures).findViewById(R.id.pic_imageview));
        PublishQuestionActivityTest.pickPicture(activity, "first.png");
        Wait.click(pictures.getAdapter().getView(1, null, pictures).findViewById(R.id.pic_imageview));
        PublishQuestionActivityTest.pickPicture(activity, "second.png");
        // Two pictures plus the add tile.
        assertEquals(3, pictures.getAdapter().getCount());

        Wait.click(pictures.getAdapter().getView(0, null, pictures).findViewById(R.id.pic_imageview));
        Intent review = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoPrewActivity.class.getName(), review.getComponent().getClassName());
        PhotoPrewActivity photos = Robolectric.buildActivity(PhotoPrewActivity.class, review).setup().get();
        // The preview keeps its pages in a private list; reflection reads it to see which pages
        // stay attached.
        java.lang.reflect.Field pages = PhotoPrewActivity.class.getDeclaredField("pageViews");
        pages.setAccessible(true);
        android.view.View first = ((java.util.List<android.view.View>) pages.get(photos)).get(0);
        android.view.View second = ((java.util.List<android.view.View>) pages.get(photos)).get(1);
        Wait.click(photos.findViewById(R.id.preview_delete));
        // Deleting one of two pictures keeps the preview open and detaches only the page that was
        // shown.
        assertFalse(photos.isFinishing());
        assertNull(first.getParent());
        assertNotNull(second.getParent());
        Wait.click(photos.findViewById(R.id.preview_close));
        // Hands the preview's result to the question page with code 6, as if the preview had
        // returned.
        shadowOf(activity).receiveResult(review, 6, shadowOf(photos).getResultIntent());
        assertEquals(2, pictures.getAdapter().getCount());
        // The remaining picture moves up to cell 0.
        assertTrue(((com.renvevik.android.entry.LocalMedia) pictures.getAdapter().getItem(0)).getPath().endsWith("second.png"));

        Wait.click(pictures.getAdapter().getView(0, null, pictures).findViewById(R.id.pic_imageview));
        review = shadowOf(activity).getNextStartedActivity();
        photos = Robolectric.buildActivity(PhotoPrewActivity.class, review).setup().get();
        Wait.click(photos.findViewById(R.id.preview_delete));
        // Deleting the last picture finishes the preview, and the grid then holds only the add
        // tile.
        assertTrue(photos.isFinishing());
        shadowOf(activity).receiveResult(review, 6, shadowOf(photos).getResultIntent());
        assertEquals(1, pictures.getAdapter().getCount());
    }

    @Test
    public void sharesTheQuestionAsACard() throws Exception {
        LoginActivityTest.login("13800000002", "654321");
        QuestionDetailActivity activity = open(1, 1);
        Wait.click(activity.findViewById(R.id.to_chat));
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(SendChoiceActivity.class.getName(), send.getComponent().getClassName());
        // Sharing starts a chooser with a chat message whose JSON content marks it as a question
        // card and carries the question id.
        YWMessage message = (YWMessage) send.getSerializableExtra("send_message");
        org.json.JSONObject card = new org.json.JSONObject(message.getContent());
        assertEquals("card_question", card.getString("customizeMessageType"));
        assertEquals(1, card.getInt("questId"));
    }
}
