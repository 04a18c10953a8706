/*
 * Checks the video screen: opened for a file and interface type, it loads a two-row video list,
 * plays the first video, switches on a tap, keeps its position when the playing row is tapped
 * again, shares through a dialog and stops playing when paused. A second test pulls the list while
 * the server is down.
 */
package com.renvevik.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.VideoView;

import com.renvevik.android.R;
import com.renvevik.android.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {

    @Before
    public void setUp() {
        Wait.startServer();
    }

    @Test
    public void playsTheFirstVideoThenTheTappedOneAndPausesOnLeaving() {
        Intent intent = new Intent().putExtra("file_id", 20).putExtra("interface_type", 2).putExtra("voice_title", "成语动画");
        // Keeping the controller lets the test drive later lifecycle steps such as pause.
        ActivityController<PlayActivity> controller = Robolectric.buildActivity(PlayActivity.class, intent).setup();
        PlayActivity activity = controller.get();
        ListView rows = ListActivityTest.rows(activity, R.id.video_listview, 2);
        // The player's first child is the VideoView whose shadow reports the loaded URI and the
        // playback state.
        VideoView video = (VideoView) ((JCVideoPlayerStandard) activity.findViewById(R.id.videocontroller)).getChildAt(0);
        assertEquals("http://app-res.learnhub.example/res/video/201.mp4", shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());

        Wait.click(rows.getAdapter().getView(1, null, rows));
        assertEquals("http://app-res.learnhub.example/res/video/202.mp4", shadowOf(video).getVideoURIString());
        // Seeking to 3000 and tapping the row that is already playing must neither restart nor
        // stop it: playback continues and the position stays 3000.
        video.seekTo(3000);
        Wait.click(rows.getAdapter().getView(1, null, rows));
        assertTrue(video.isPlaying());
        assertEquals(3000, video.getCurrentPosition());

        Wait.click(activity.findViewById(R.id.share));
        // Item 2 of the share chooser leads to the success toast; idling lets queued work run
        // before the toast is checked.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Wait.idle();
        assertTrue(ShadowToast.showedToast("分享成功"));

        // Pausing the activity must pause the video as well.
        controller.pause();
        assertFalse(video.isPlaying());
    }

    @Test
    public void aPullWhileTheServerIsDownEndsItsSpinner() {
        // Unlike the first test, no title extra is given.
        Intent intent = new Intent().putExtra("file_id", 20).putExtra("interface_type", 2);
        PlayActivity activity = Robolectric.buildActivity(PlayActivity.class, intent).setup().get();
        ListActivityTest.rows(activity, R.id.video_listview, 2);
        com.renvevik.android.fragment.ModuleZiXunTest.pullWhileTheServerIsDown(activity.findViewById(R.id.video_listview), -600);
    }
}
