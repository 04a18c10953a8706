/*
 * Records a video from the back camera into the app's storage and hands its path back to the
 * calling screen. onCreate opens and sizes the camera, and the surface callback starts the preview
 * once the preview surface exists. The first tap on the record button unlocks the camera to a
 * MediaRecorder writing a time-named .3gp file, then starts the chronometer and a button blink
 * loop. The second tap stops the recorder, sets the result and finishes. camera, mediaRecorder,
 * outputPath and started are shared across these steps, and onDestroy stops any running recording
 * before releasing the camera.
 */
package com.renvevik.android.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.Toast;

import com.renvevik.android.R;
import com.renvevik.android.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_takevideo)
public class TakeVideo extends BaseActivity {
    private static final String TAG = "TakeVideo";
    /**
     * Message code for the blink loop; the handler reposts it to itself, so it repeats until
     * removeMessages is called.
     */
    private static final int MSG_TOGGLE_BLINK = 0x00;
    /** Orders camera sizes by area; of equal ones, Collections.max keeps the first listed. */
    public static final Comparator<Camera.Size> BY_AREA = (a, b) -> Integer.compare(a.width * a.height, b.width * b.height);
    @ViewInject(R.id.camera_preview)
    private SurfaceView cameraPreview;
    @ViewInject(R.id.start)
    private Button startButton;
    @ViewInject(R.id.chronometer)
    private Chronometer chronometer;
    /**
     * True only between a successful startRecording and the next tap; it decides whether a tap
     * starts or stops recording.
     */
    private boolean started = false;
    /**
     * Blink phase, not recorder state: each toggle flips it and picks the lit or dimmed stop
     * image.
     */
    private boolean recording;
    private List<Camera.Size> supportedSizes;
    private Camera camera;
    private Camera.Parameters cameraParameters;
    private MediaRecorder mediaRecorder;
    /**
     * Drives the blink: the first message comes 300 ms after start, then one every 100 ms, so the
     * button is lit at 300 ms, dimmed at 400 ms, lit at 500 ms, and so on.
     */
    private Handler blinkHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_TOGGLE_BLINK) {
                recording = !recording;
                if (recording) {
                    startButton.setBackgroundResource(R.mipmap.btn_video_red_stop);
                } else {
                    startButton.setBackgroundResource(R.mipmap.btn_video_red_stop_disabled);
                }
                blinkHandler.sendEmptyMessageDelayed(MSG_TOGGLE_BLINK, 100);
            }
        }
    };
    /**
     * Set by startRecording to the file being written; cleared by stopRecording when the recording
     * cannot be kept.
     */
    private String outputPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupCamera();
    }

    @Event(value = R.id.btn_back)
    private void onBackClick(View v) {
        finish();
    }

    @Event(value = R.id.start)
    private void onRecordClick(View v) {
        if (!started) {
            startRecording();
            // startRecording leaves mediaRecorder null when prepare or start failed, so started
            // stays false and the next tap tries again.
            if (mediaRecorder == null) {
                return;
            }
            chronometer.start();
            blinkHandler.sendEmptyMessageDelayed(MSG_TOGGLE_BLINK, 300);
            started = true;
        } else {
            stopRecording();
            chronometer.stop();
            blinkHandler.removeMessages(MSG_TOGGLE_BLINK);
            startButton.setBackgroundResource(R.mipmap.btn_video_red_stop_press);
            // outputPath is null here only when stop threw, so the toast tells success from
            // failure.
            Toast.makeText(this, outputPath != null ? "拍摄完成" : getString(R.string.record_failed), Toast.LENGTH_LONG).show();
            Intent data = new Intent();
            data.putExtra("result_path", outputPath);
            // Result code 1 with the file path under "result_path" is what the caller reads back;
            // a recording that could not be kept returns nothing.
            if (outputPath != null) {
                setResult(1, data);
            }
            finish();
        }
    }

    /**
     * Opens the back camera and picks the largest supported preview and picture sizes by area,
     * each taken whole from the list, so the camera supports the pair set.
     */
    private void setupCamera() {
        // The callback is registered before the camera opens; the surface is created after
        // onCreate returns, so camera is set by the time surfaceCreated runs.
        cameraPreview.getHolder().addCallback(surfaceCallback);

        camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
        cameraParameters = camera.getParameters();
        Camera.Size preview = Collections.max(cameraParameters.getSupportedPreviewSizes(), BY_AREA);
        cameraParameters.setPreviewSize(preview.width, preview.height);
        // Rotates the preview by 90 degrees for a portrait screen; startRecording gives the file
        // the same 90 degree hint.
        camera.setDisplayOrientation(90);

        // Same selection for picture sizes.
        Camera.Size picture = Collections.max(cameraParameters.getSupportedPictureSizes(), BY_AREA);
        cameraParameters.setPictureSize(picture.width, picture.height);
        // Changes made to cameraParameters only reach the camera through this call.
        camera.setParameters(cameraParameters);
    }

    /**
     * Starts the preview once the surface exists; if attaching the surface throws, the stack trace
     * is printed and the preview is started anyway.
     */
    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

        public void surfaceCreated(SurfaceHolder holder) {
            try {
                camera.setPreviewDisplay(holder);
            } catch (IOException e) {
                e.printStackTrace();
            }
            camera.startPreview();
        }

        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        public void surfaceDestroyed(SurfaceHolder holder) {

        }
    };
    private SurfaceHolder surfaceHolder;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A recording still running when the screen goes is stopped before its camera is released.
        blinkHandler.removeMessages(MSG_TOGGLE_BLINK);
        stopRecording();
        releaseCamera();
    }

    /**
     * Clears camera after releasing it, so a second call does nothing.
     */
    private void releaseCamera() {
        if (camera != null) {
            try {
                camera.setPreviewDisplay(null);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Teardown order matters: stop before reset and release, then relock the camera so this app
     * owns it again. Does nothing when no recording was started. A recording stopped before any
     * frame was written can't be kept: its file is deleted and outputPath cleared.
     */
    private void stopRecording() {
        if (mediaRecorder != null) {
            mediaRecorder.setOnErrorListener(null);
            mediaRecorder.setOnInfoListener(null);
            mediaRecorder.setPreviewDisplay(null);
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                new File(outputPath).delete();
                outputPath = null;
            }
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
            camera.setPreviewCallback(null);
            camera.lock();
        }
    }

    /**
     * Returns the largest-area supported preview size that fits within width by height, or null
     * when none fits; on equal area the first listed wins. With limits 1280x720 and sizes
     * 1920x1080, 1280x720 and 640x480, 1920x1080 is skipped and 1280x720 (area 921600) beats
     * 640x480 (area 307200).
     */
    private Camera.Size getPreviewSizeWithin(int width, int height, Camera.Parameters params) {
        Camera.Size best = null;
        for (Camera.Size size : params.getSupportedPreviewSizes()) {
            if (size.width <= width && size.height <= height) {
                if (best == null) {
                    best = size;
                } else {
                    int newArea = size.width * size.height;
                    int oldArea = best.width * best.height;

                    if (newArea > oldArea) {
                        best = size;
                    }
                }
            }
        }
        return best;
    }

    private void startRecording() {
        // The camera must be unlocked before setCamera so the recorder can drive it; stopRecording
        // and the failure path below lock it again.
        camera.unlock();

        mediaRecorder = new MediaRecorder();

        mediaRecorder.setCamera(camera);
        mediaRecorder.setPreviewDisplay(cameraPreview.getHolder().getSurface());
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);//从麦克采集音频信息
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);//从摄像头采集图像
        mediaRecorder.setOrientationHint(90);

        // Sources are set before the profile, because setProfile sets the output format and
        // encoders, which MediaRecorder accepts only after its sources.
        CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
        mediaRecorder.setProfile(profile);

        String dir = StorageUtils.getAppDirPath() + "takeVideo/";
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The file is named by the current time in milliseconds inside the takeVideo folder, which
        // is created above if missing.
        outputPath = dir + System.currentTimeMillis() + ".3gp";
        mediaRecorder.setOutputFile(outputPath);

        // If prepare or start fails, the recorder is released and the camera locked again; with
        // mediaRecorder null, onRecordClick stays ready to start.
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            mediaRecorder.release();
            mediaRecorder = null;
            camera.lock();
            Toast.makeText(this, R.string.record_failed, Toast.LENGTH_LONG).show();
            return;
        }

        // Only logs each preview frame's length while recording; stopRecording removes this
        // callback.
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                Log.d(TAG, "Receive data size: " + data.length);
            }
        });
    }
}
