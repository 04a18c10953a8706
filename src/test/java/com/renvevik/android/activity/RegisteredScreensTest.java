/*
 * Launches screens straight from a built Intent, the way the system would, and checks what each
 * does with its extras: two video players, a level picker, menu grids, an answer form and an image
 * viewer. Each test fills in extras, lets Robolectric's setup() carry the activity to the resumed
 * state, then reads views and their shadows or fires the listeners the activity registered.
 * Playback end, seeking, errors and finger drags are all driven by hand, because Robolectric's
 * VideoView plays no media. The answer test is the only one that needs the local server and the
 * login and question helpers from other test classes.
 */
package com.renvevik.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.renvevik.android.R;
import com.renvevik.android.Wait;
import com.renvevik.android.utils.BinaryUtils;
import com.renvevik.server.Accounts;
import com.taobao.openimui.entity.CustomAnswer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

/** The screens nothing in the app starts: each one as Android would start it. */
@RunWith(RobolectricTestRunner.class)
public class RegisteredScreensTest {

    @Test
    public void videoPlaysItsAddressAndFinishesAtTheEnd() {
        // VideoActivity reads its address from the "video" extra; the check below expects the
        // VideoView to receive it unchanged.
        Intent intent = new Intent().putExtra("video", "http://app-res.learnhub.example/res/video/203.mp4");
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        VideoView video = activity.findViewById(R.id.videoview);
        ShadowVideoView shadow = shadowOf(video);
        assertEquals("http://app-res.learnhub.example/res/video/203.mp4", shadow.getVideoURIString());
        assertTrue(video.isPlaying());
        // Playback never ends by itself under Robolectric, so the test calls the completion
        // listener the activity set, and the activity should finish in response.
        shadow.getOnCompletionListener().onCompletion(null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void microVideoPlaysAndSeeksWithTheBar() {
        // This screen uses different keys from VideoActivity: "video_url" for the address and
        // "video_name" for the title text.
        Intent intent = new Intent().putExtra("video_url", "http://app-res.learnhub.example/res/video/201.mp4")
                .putExtra("video_name", "守株待兔");
        MicroVideoActivity activity = Robolectric.buildActivity(MicroVideoActivity.class, intent).setup().get();
        VideoView video = activity.findViewById(R.id.vv_videoview);
        assertEquals("http://app-res.learnhub.example/res/video/201.mp4", shadowOf(video).getVideoURIString());
        assertEquals("守株待兔", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        SeekBar bar = activity.findViewById(R.id.video_seekbar);
        // A SeekBar's max defaults to 100, so without raising it setProgress(5000) would be
        // clamped to 100 and the seek would land in the wrong place.
        bar.setMax(100000);
        // Start and stop tracking bracket the change as a real finger would; the assertion expects
        // the stop to seek the video to the bar's progress, so 5000 on the bar becomes a VideoView
        // position of 5000 ms.
        SeekBar.OnSeekBarChangeListener finger = shadowOf(bar).getOnSeekBarChangeListener();
        finger.onStartTrackingTouch(bar);
        bar.setProgress(5000, false);
        finger.onStopTrackingTouch(bar);
        assertEquals(5000, video.getCurrentPosition());
    }

    @Test
    public void microVideoStartsOnlyWhileShownAndWantedAndGivesUpOnASecondError() {
        Intent intent = new Intent().putExtra("video_url", "http://app-res.learnhub.example/res/video/201.mp4");
        org.robolectric.android.controller.ActivityController<MicroVideoActivity> controller =
                Robolectric.buildActivity(MicroVideoActivity.class, intent).setup();
        VideoView video = controller.get().findViewById(R.id.vv_videoview);
        // Once the screen is paused and stopped, 11 seconds of main-looper time let any delayed
        // start the activity posted run out; playback must still be off because the screen is
        // hidden.
        controller.pause().stop();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(11));
        assertFalse(video.isPlaying());
        // Bringing the screen back through restart and resume should start playback again.
        controller.restart().resume();
        assertTrue(video.isPlaying());

        // A fresh activity, so the error count starts from zero instead of carrying over the first
        // screen's state.
        MicroVideoActivity broken = Robolectric.buildActivity(MicroVideoActivity.class, intent).setup().get();
        android.media.MediaPlayer.OnErrorListener error = shadowOf((VideoView) broken.findViewById(R.id.vv_videoview)).getOnErrorListener();
        // One error is tolerated: after the looper drains, the missing-video toast must not have
        // appeared.
        error.onError(null, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        Wait.idle();
        assertFalse(org.robolectric.shadows.ShadowToast.showedToast("抱歉,该视频资源不存在!"));
        // The second error gives up; 3 seconds of looper time let the toast and the finish run,
        // and both are checked below.
        error.onError(null, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast("抱歉,该视频资源不存在!"));
        assertTrue(broken.isFinishing());
    }

    /** A finger dragging up the screen at x, from near the bottom. */
    private static void dragUp(android.view.View view, float x) {
        // All events share downTime t, so they form one gesture; each MOVE comes 20 ms after the
        // last and UP comes at 200 ms. The finger travels from y 700 to y 100 at a fixed x, a
        // 600-pixel upward drag.
        long t = android.os.SystemClock.uptimeMillis();
        float[] ys = {700, 660, 500, 300, 100};
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 20, android.view.MotionEvent.ACTION_MOVE, x, ys[i], 0));
        }
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 200, android.view.MotionEvent.ACTION_UP, x, ys[ys.length - 1], 0));
    }

    @Test
    public void microVideoDragsSetTheVolumeAndTheBrightness() {
        Intent intent = new Intent().putExtra("video_url", "http://app-res.learnhub.example/res/video/201.mp4");
        MicroVideoActivity activity = Robolectric.buildActivity(MicroVideoActivity.class, intent).setup().get();
        android.media.AudioManager audio = (android.media.AudioManager) activity.getSystemService(android.content.Context.AUDIO_SERVICE);
        // Volume starts at 0, so any rise after the drag proves the drag set it.
        audio.setStreamVolume(android.media.AudioManager.STREAM_MUSIC, 0, 0);
        VideoView video = activity.findViewById(R.id.vv_videoview);
        // A drag near the left edge (x 20) is expected to change the volume, and one near the
        // right edge (width minus 20) the brightness.
        dragUp(video, 20);
        assertTrue(audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC) > 0);
        dragUp(video, activity.getWindowManager().getDefaultDisplay().getWidth() - 20);
        // A window's default screenBrightness is -1, meaning no override, so a value above 0.5 can
        // only come from the drag.
        assertTrue(activity.getWindow().getAttributes().screenBrightness > 0.5f);
    }

    @Test
    public void difficultyPickerOpensTheLevel() {
        ExpandDetailActivity activity = Robolectric.setupActivity(ExpandDetailActivity.class);
        Wait.click(activity.findViewById(R.id.expand_advanced));
        // The default of 0 makes a missing extra fail; the advanced choice is expected to pass
        // level 3.
        assertEquals(3, shadowOf(activity).getNextStartedActivity().getIntExtra(IdiomLevel.EXTRA_LEVEL, 0));
    }

    @Test
    public void menuGridsFollowTheSubject() {
        // LocalActivity's grid size depends on the "subjectTV" extra, here 2 giving 13 cells;
        // TrainMenuActivity, started without extras, has 12.
        LocalActivity local = Robolectric.buildActivity(LocalActivity.class, new Intent().putExtra("subjectTV", 2)).setup().get();
        assertEquals(13, ((GridView) local.findViewById(R.id.grid)).getAdapter().getCount());
        TrainMenuActivity train = Robolectric.setupActivity(TrainMenuActivity.class);
        GridView grid = train.findViewById(R.id.grid);
        assertEquals(12, grid.getAdapter().getCount());
        assertEquals(train.getString(R.string.menu_zh_01),
                ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void answersWithTextAndAPictureAsMultipart() throws Exception {
        Wait.startServer();
        // The question is posted under the first login, with 800 points set on user 1. The test
        // then switches to the second login, so the answer comes from another account and names
        // user 1 through at_user_id.
        LoginActivityTest.login("13800000001", "123456");
        Accounts.user(1).points = 800;
        int questionId = PublishQuestionActivityTest.ask("答题页的问题").getID();
        LoginActivityTest.login("13800000002", "654321");
        Intent intent = new Intent().putExtra("question_id", questionId).putExtra("at_user_id", 1);
        PublishAnswerActivity activity = Robolectric.buildActivity(PublishAnswerActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.edit_content)).setText("看图 🙂");
        GridView pictures = activity.findViewById(R.id.question_pic_grid);
        PublishQuestionActivityTest.pickOne(activity, pictures, "answer.png");

        Wait.click(activity.findViewById(R.id.btn_reply_submit));
        // Submission is asynchronous, so the result code and intent are read only once the
        // activity is finishing.
        Wait.until(activity::isFinishing);
        // The submitted answer comes back in the result intent as the serializable "submit_answer"
        // extra, alongside result code 2.
        assertEquals(2, shadowOf(activity).getResultCode());
        CustomAnswer answer = (CustomAnswer) shadowOf(activity).getResultIntent().getSerializableExtra("submit_answer");
        assertEquals("看图 🙂", BinaryUtils.binaryToString(answer.getA_CONTENT()));
        assertEquals(1, answer.getAT_USER_ID());
        assertFalse(answer.getIMAGES_LARGE().isEmpty());
    }

    @Test
    public void showsOneImageAndGoesBack() {
        // An android.resource URI built from the package name and a drawable id lets ImageActvity
        // load a local picture without the network.
        Intent intent = new Intent().putExtra("image", "android.resource://com.renvevik.android/" + R.drawable.default_img_bg);
        ImageActvity activity = Robolectric.buildActivity(ImageActvity.class, intent).setup().get();
        assertNotNull(((ImageView) activity.findViewById(R.id.imageview)).getDrawable());
        Wait.click(activity.findViewById(R.id.image_back));
        assertTrue(activity.isFinishing());
    }
}
