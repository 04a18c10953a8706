/*
 * Covers asking a question: the asking screen is opened with an intent, filled in, and publishing
 * finishes it with the new question as its result. Static helpers here are reused by other
 * screens' tests: ask publishes in one call, pickPicture writes a real PNG and plays the picture
 * selector so the caller gets its result, and addTile and pickOne check the picture grid around a
 * pick. The tests check that a bounty is charged only on a successful publish, that a bounty
 * beyond the balance is refused, and that a published picture opens a view-only preview from the
 * question page.
 */
package com.renvevik.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.renvevik.android.R;
import com.renvevik.android.Wait;
import com.renvevik.server.Accounts;
import com.taobao.openimui.entity.CustomQuestion;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PublishQuestionActivityTest {

    @Before
    public void setUp() {
        Wait.startServer();
        // Granting camera and storage up front keeps the picture flow from stopping at a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The asking screen as a question list opens it, once the grades have come. */
    static PublishQuestionActivity open() {
        return open(new Intent().putExtra("all_question", true));
    }

    private static PublishQuestionActivity open(Intent intent) {
        PublishQuestionActivity activity = Robolectric.buildActivity(PublishQuestionActivity.class, intent).setup().get();
        GridView grades = activity.findViewById(R.id.question_grade_grid);
        // Waiting for the grade grid's adapter keeps later taps from landing on a form that is not
        // filled yet.
        Wait.until(() -> grades.getAdapter() != null);
        return activity;
    }

    /** Asks a question as the logged-in user, with the first bounty, grade and subject. */
    static CustomQuestion ask(String content) {
        // The published question comes back as a serializable extra of the result intent.
        return (CustomQuestion) ask(new Intent().putExtra("all_question", true), content).getSerializableExtra("submit_question");
    }

    /** Asks in the asking screen that this intent starts; the result goes back to the caller. */
    public static Intent ask(Intent started, String content) {
        PublishQuestionActivity activity = open(started);
        ((EditText) activity.findViewById(R.id.edit_content)).setText(content);
        Wait.click(activity.findViewById(R.id.publish_btn));
        // Publishing closes the screen on success, so finishing marks the request done; the result
        // intent is read only afterwards.
        Wait.until(activity::isFinishing);
        return shadowOf(activity).getResultIntent();
    }

    /** Picks a new picture file in ImageSelectorActivity, started by the given screen, which hears the result. */
    public static void pickPicture(Activity caller, String name) throws IOException {
        // The picture has to exist on disk before the selector opens so the selector can list it.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            // A 4 by 4 PNG is enough to be a real image file.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Reads and consumes the intent the caller sent when its add tile was tapped; it must name
        // ImageSelectorActivity.
        Intent started = shadowOf(caller).getNextStartedActivity();
        assertEquals(ImageSelectorActivity.class.getName(), started.getComponent().getClassName());
        ImageSelectorActivity selector = Robolectric.buildActivity(ImageSelectorActivity.class, started).setup().get();
        ListView list = selector.findViewById(R.id.image_list);
        // Every row whose path ends with the name gets checked, so the name should be unique among
        // listed files to pick exactly one picture.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).toString().endsWith(name)) {
                list.setItemChecked(i, true);
            }
        }
        Wait.click(selector.findViewById(R.id.done));
        // Hands the selector's result to the caller as RESULT_OK, as if the selector had returned
        // to it.
        shadowOf(caller).receiveResult(started, Activity.RESULT_OK, shadowOf(selector).getResultIntent());
    }

    /** Whether the picture grid's cell at that position is its "add" tile. */
    public static boolean addTile(GridView grid, int position) {
        android.graphics.drawable.Drawable tile = grid.getAdapter().getView(position, null, grid).findViewById(R.id.pic_imageview).getBackground();
        // A cell with no background is a picture cell, never the add tile.
        return tile != null && shadowOf(tile).getCreatedFromResId() == R.drawable.add_pic_selector;
    }

    /** Picks one picture through the grid's first cell: the grid shows it, then the "add" tile. */
    public static void pickOne(Activity caller, GridView grid, String name) throws IOException {
        // Cell 0 is the add tile while the grid is empty.
        Wait.click(grid.getAdapter().getView(0, null, grid).findViewById(R.id.pic_imageview));
        pickPicture(caller, name);
        assertFalse(addTile(grid, 0));
        assertTrue(addTile(grid, 1));
    }

    @Test
    public void asksWithPictureTitleAndBountyTakingPoints() throws IOException {
        LoginActivityTest.login("13800000001", "123456");
        Accounts.user(1).points = 800;
        PublishQuestionActivity activity = open();
        ((EditText) activity.findViewById(R.id.edit_title)).setText("分数");
        ((EditText) activity.findViewById(R.id.edit_content)).setText("一半加一半是多少？😀");
        Wait.click(activity.findViewById(R.id.score50_tv));
        GridView pictures = activity.findViewById(R.id.question_pic_grid);
        pickOne(activity, pictures, "half.png");
        // One picture plus the add tile make two cells.
        assertEquals(2, pictures.getAdapter().getCount());

        android.view.View progress = activity.findViewById(R.id.progress_layout);
        Wait.settle();
        com.renvevik.server.AppServer.stop();
        // With the server stopped, publishing shows the progress layer and hides it again on
        // failure, leaving the screen open for a retry.
        Wait.click(activity.findViewById(R.id.publish_btn));
        assertEquals(android.view.View.VISIBLE, progress.getVisibility());
        Wait.until(() -> progress.getVisibility() == android.view.View.GONE);
        Wait.startServer();
        Wait.click(activity.findViewById(R.id.publish_btn));
        Wait.until(activity::isFinishing);
        CustomQuestion question = (CustomQuestion) shadowOf(activity).getResultIntent().getSerializableExtra("submit_question");
        assertEquals("分数", question.getQ_TITLE());
        assertEquals(50, question.getQ_SCORE());
        assertEquals(1, question.getIMAGES_LARGE().split("\\|").length);
        // 800 minus the bounty of 50 is 750, so the failed first attempt charged nothing.
        assertEquals(750, Accounts.user(1).points);

        QuestionDetailActivity detail = QuestionDetailActivityTest.open(question.getID(), 0);
        GridView shown = QuestionDetailActivityTest.row(detail, 0).findViewById(R.id.question_pic_grid);
        Wait.click(shown.getAdapter().getView(0, null, shown).findViewById(R.id.pic_imageview));
        Intent preview = shadowOf(detail).getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        // Tapping the picture on the question page opens a preview flagged as view-only.
        assertTrue(preview.getBooleanExtra("only_preview", false));
    }

    @Test
    public void bountyAboveThePointsIsRefused() {
        LoginActivityTest.login("13800000002", "654321");
        Accounts.user(2).points = 30;
        PublishQuestionActivity activity = open();
        Wait.click(activity.findViewById(R.id.score50_tv));
        assertEquals("积分不足，快去赚取积分吧！", ShadowToast.getTextOfLatestToast());
        // 30 points cannot cover a bounty of 50; a fresh asking screen publishes with its first
        // bounty, 10, leaving 20 points.
        assertEquals(10, ask("十加十？").getQ_SCORE());
        assertEquals(20, Accounts.user(2).points);
    }
}
