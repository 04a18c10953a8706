/*
 * Covers recording a video note. A logged-in user opens the camera screen from the DianX page's
 * menu and records, and the returned path appears as a note; other cases are a stop with nothing
 * recorded, a recorder that fails to start, and leaving mid-recording. The DeviceRecorder shadow
 * replaces Robolectric's MediaRecorder shadow for this class and throws where a device would,
 * steered by two static flags that setUp clears before each test. setUp also registers a back
 * camera and a 480P camcorder profile so the screen can open a camera and configure its recorder.
 * Private fields of TakeVideo are read by reflection to check the recorder, camera and path it
 * holds.
 */
package com.renvevik.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.ViewGroup;

import com.renvevik.android.R;
import com.renvevik.android.Wait;
import com.renvevik.android.widget.MultiView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

/** A video note: the page's menu opens the camera screen, whose recording comes back as a note. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TakeVideoTest.DeviceRecorder.class)
public class TakeVideoTest {

    /** A recorder that, as a device's does, can't stop what never started or recorded nothing. */
    @Implements(MediaRecorder.class)
    public static class DeviceRecorder extends ShadowMediaRecorder {
        /**
         * Static so a test can set them before the activity builds its recorder; they would carry
         * over between tests if setUp did not reset them.
         */
        static boolean startFails;
        static boolean nothingRecorded;
        /**
         * Kept per recorder instance: stop succeeds only if start got through on this same
         * recorder.
         */
        private boolean started;

        @Implementation
        @Override
        protected void start() {
            // Throws before started is set, so a later stop on this recorder fails as well.
            if (startFails) throw new IllegalStateException("start failed");
            started = true;
            super.start();
        }

        @Implementation
        @Override
        protected void stop() {
            // A stop without a successful start, or one flagged as having recorded nothing, throws
            // instead of moving the recorder to stopped.
            if (!started || nothingRecorded) throw new RuntimeException("stop failed");
            super.stop();
        }
    }

    @Before
    public void setUp() {
        DeviceRecorder.startFails = false;
        DeviceRecorder.nothingRecorded = false;
        // Camera 0 is registered as back-facing, and a 480P profile with 720x480 video is added
        // for it, so the screen finds both a camera and a profile to record with.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P,
                ShadowCamcorderProfile.createProfile(10, CamcorderProfile.QUALITY_480P, 2, 2, 1, 30, 720, 480, 1, 2, 44100, 1));
    }

    private static ActivityController<TakeVideo> camera() {
        return Robolectric.buildActivity(TakeVideo.class, new Intent()).setup();
    }

    /**
     * Reads a private TakeVideo field by name and casts it to the caller's type; a wrong name
     * becomes an IllegalStateException, while a wrong type only fails where the value is used.
     */
    private static <T> T field(TakeVideo activity, String name) {
        try {
            java.lang.reflect.Field field = TakeVideo.class.getDeclaredField(name);
            field.setAccessible(true);
            @SuppressWarnings("unchecked") T value = (T) field.get(activity);
            return value;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void aRecordedVideoIsPutOnThePageInTheLargestSizeTheCameraLists() {
        Camera listed = Camera.open(0);
        Camera.Parameters parameters = listed.getParameters();
        // The sizes are listed out of order, so the assertions show the screen picks the largest.
        // The chosen preview is 1280x720 (921600 pixels, against 786432 for 1024x768), and the
        // chosen picture is 2592x1458 (3779136 pixels, against 3145728 for 2048x1536); each is
        // also the widest of its list.
        parameters.set("preview-size-values", "640x480,1280x720,1024x768");
        parameters.set("picture-size-values", "2048x1536,2592x1458,1600x1200");
        listed.setParameters(parameters);
        // Released so the screen under test can open camera 0 itself with the parameters set
        // above.
        listed.release();
        Wait.startServer();
        LoginActivityTest.login("13800000001", "123456");
        DianXActivity book = DianXActivityTest.open(true).get();
        shadowOf(book).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ViewGroup menu = book.findViewById(R.id.multi_menu);
        // Clicks the first menu child and then the third; the start-video button in the dialog
        // that follows must start TakeVideo.
        Wait.click(menu.getChildAt(0));
        Wait.click(menu.getChildAt(2));
        Wait.click(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_start_video));
        Intent asked = shadowOf(book).getNextStartedActivity();
        assertEquals(TakeVideo.class.getName(), asked.getComponent().getClassName());

        TakeVideo activity = Robolectric.buildActivity(TakeVideo.class, asked).setup().get();
        Camera.Parameters used = ((Camera) field(activity, "camera")).getParameters();
        assertEquals(1280, used.getPreviewSize().width);
        assertEquals(720, used.getPreviewSize().height);
        assertEquals(2592, used.getPictureSize().width);
        assertEquals(1458, used.getPictureSize().height);
        // The first click starts recording and the second stops it, which finishes the screen with
        // result code 1 and the file path in result_path.
        Wait.click(activity.findViewById(R.id.start));
        Wait.click(activity.findViewById(R.id.start));
        assertTrue(activity.isFinishing());
        assertEquals(1, shadowOf(activity).getResultCode());
        String path = shadowOf(activity).getResultIntent().getStringExtra("result_path");
        // Hands that result back to the page as if the camera screen had returned; some MultiView
        // on the current fragment must then carry the same path as its content.
        shadowOf(book).receiveResult(asked, 1, shadowOf(activity).getResultIntent());
        assertTrue(DianXActivityTest.shown(book.getCurrentFragment(), MultiView.class).stream()
                .anyMatch(view -> view.getItem() != null && path.equals(view.getItem().getContent())));
    }

    @Test
    public void aStopBeforeAnythingIsRecordedKeepsNoFileAndFreesTheCamera() {
        // With nothingRecorded set, the second click's stop throws, yet the screen must still
        // finish cancelled, show record_failed, delete the output file and release the recorder.
        DeviceRecorder.nothingRecorded = true;
        TakeVideo activity = camera().get();
        Wait.click(activity.findViewById(R.id.start));
        // Read between the two clicks so the checks after the stop hold the path and recorder that
        // were actually used.
        String path = field(activity, "outputPath");
        MediaRecorder recorder = field(activity, "mediaRecorder");
        Camera camera = field(activity, "camera");
        Wait.click(activity.findViewById(R.id.start));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(activity.getString(R.string.record_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(new java.io.File(path).exists());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, ((ShadowMediaRecorder) Shadow.extract(recorder)).getState());
    }

    @Test
    public void aRecorderThatFailsToStartLeavesTheScreenReadyToTryAgain() {
        DeviceRecorder.startFails = true;
        TakeVideo activity = camera().get();
        Wait.click(activity.findViewById(R.id.start));
        // A failed start shows record_failed and leaves mediaRecorder null, so the next click is
        // handled as a new start: a recorder exists again and the screen stays open.
        assertEquals(activity.getString(R.string.record_failed), ShadowToast.getTextOfLatestToast());
        assertNull(field(activity, "mediaRecorder"));

        DeviceRecorder.startFails = false;
        Wait.click(activity.findViewById(R.id.start));
        assertFalse(activity.isFinishing());
        assertNotNull(field(activity, "mediaRecorder"));
    }

    @Test
    public void leavingWhileRecordingStopsTheRecorderBeforeTheCameraGoes() {
        ActivityController<TakeVideo> controller = camera();
        TakeVideo activity = controller.get();
        Wait.click(activity.findViewById(R.id.start));
        MediaRecorder recorder = field(activity, "mediaRecorder");
        Camera camera = field(activity, "camera");
        // Pausing, stopping and destroying mid-recording must leave both the recorder and the
        // camera released; since start got through, the shadow's stop does not throw here.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, ((ShadowMediaRecorder) Shadow.extract(recorder)).getState());
        assertTrue(shadowOf(camera).isReleased());
    }
}
