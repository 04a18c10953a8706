/*
 * Records a clip from camera id 1 into the file at path, or plays that file back, inside a
 * FaceDialog sized to half the screen. videoDialog picks the mode. Play mode checks the file
 * exists, plays it in the VideoView, and dismisses when playback completes. Record mode opens and
 * configures the camera, and starts the preview once the surface exists. The first tap on the
 * preview starts recording. The second tap stops it, calls the finish listener and dismisses.
 * Dismissing by any path stops a running recording and releases the camera. mCamera,
 * mMediaRecorder and isStart are shared across these callbacks, and all of them run on the thread
 * that built the dialog.
 */
package com.renvevik.android.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.renvevik.android.R;
import com.renvevik.android.activity.MainActivity;
import com.renvevik.android.activity.TakeVideo;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Description: 实现视频录制和播放
 */
public class FaceVideoView {
    private static final String TAG = "FaceVideoView";
    /**
     * Passed to Camera.open as the camera index.
     */
    private static final int CAMERA_ID = 1;
    private boolean mIsRecording = false;
    private Handler mHandler = new Handler();
    private MediaRecorder mMediaRecorder;
    private String path;
    private FaceDialog faceDialog;
    private Context context;
    private Camera mCamera;
    private SurfaceView mSurface;
    /**
     * Flipped on every tap of the preview; true while a recording should be running. It is reset
     * to false when startRecord fails, so the next tap tries again.
     */
    private boolean isStart = false;
    /**
     * 图片
     */
    private ImageView imageView;
    private List<Camera.Size> supportedPictureSizesList;
    private Camera.Parameters parameters;
    private Button stop;
    /**
     * Invoked with no null check on the tap that stops recording, so it must be set before a
     * recording is stopped that way.
     */
    private OnVideoFinishListener onVideoFinishListener;
    private SurfaceHolder mSurfaceHolder;

    public interface OnVideoFinishListener {
        void onFinish();
    }

    public FaceVideoView(Context context, String path) {
        this.context = context;
        this.path = path;

    }

    /**
     * 弹出录制dialog
     *
     * @param isPlay
     */
    public void videoDialog(boolean isPlay) {
        // show comes first because the dialog's views and window attributes are only ready after
        // its onCreate has run.
        faceDialog = new FaceDialog(context, R.style.facedialog);
        faceDialog.show();
        Window window = faceDialog.getWindow();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // The dialog window takes half the screen each way; a 1920x1080 screen gives 960x540.
        params.width = MainActivity.screenWidth / 2;
        params.height = MainActivity.screenHeight / 2;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        // The video or preview area is 9/30 of the screen width by 9/40 of its height; on
        // 1920x1080 that is 576x243, pinned 120 px below the top and centred horizontally.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(MainActivity.screenWidth * 9 / 30, MainActivity.screenHeight * 9 / 40);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.topMargin = 120;
        if (isPlay) {
            faceDialog.videoView.setVisibility(View.VISIBLE);
            faceDialog.videoView.setLayoutParams(layoutParams);
            faceDialog.mCameraPreview.setVisibility(View.GONE);
            faceDialog.state.setVisibility(View.GONE);
            File file = new File(path);
            if (!file.exists()) {
                Toast.makeText(context, "视频已被删除！", Toast.LENGTH_LONG).show();
                faceDialog.dismiss();
            } else {
                play();
            }
        } else {
            faceDialog.videoView.setVisibility(View.GONE);
            faceDialog.mCameraPreview.setLayoutParams(layoutParams);
            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            imageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // The tip is placed a third of the screen width down, e.g. 640 px on a 1920-wide
            // screen.
            imageParams.topMargin = MainActivity.screenWidth / 3;
            faceDialog.state.setLayoutParams(imageParams);
            mSurface = faceDialog.mCameraPreview;
            mSurface.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isStart = !isStart;
                    if (isStart) {
                        startRecord();
                        faceDialog.state.setVisibility(View.GONE);
                    } else {
                        stopRecord();
                        // After the listener, dismiss runs the dismiss listener below. Its
                        // stopRecord then does nothing because the recorder is already null, and
                        // stopPreview releases the camera.
                        onVideoFinishListener.onFinish();
                        faceDialog.dismiss();

                    }
                }
            });
            faceDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // Dismissing by any path stops a recording still running, then releases the
                    // camera.
                    stopRecord();
                    stopPreview();
                }
            });
            // Touches outside the dialog don't close it, so a stray tap can't end a recording. The
            // back key still cancels it, which goes through the dismiss listener.
            faceDialog.setCanceledOnTouchOutside(false);
            // Runs after the click and dismiss listeners are attached, so the camera never stays
            // open without a path to release it.
            initCamera();
        }
    }

    /**
     * 播放录制视频
     */
    private void play() {
        faceDialog.videoView.setVideoURI(Uri.parse(path));
        faceDialog.videoView.start();

        faceDialog.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Play mode has no dismiss listener; the camera is never opened in this mode, so
                // nothing else needs releasing.
                faceDialog.dismiss();
            }
        });
    }

    public void setOnVideoFinishListener(OnVideoFinishListener onVideoFinishListener) {
        this.onVideoFinishListener = onVideoFinishListener;
    }

    /**
     * 初始化Camera
     */
    private void initCamera() {
        // The callback is attached before the camera opens. surfaceCreated uses mCamera, so it
        // relies on the open below having finished by the time the surface comes up.
        mSurface.getHolder().addCallback(mSurfaceCallback);
        mCamera = Camera.open(CAMERA_ID);
        parameters = mCamera.getParameters();
        // 取面积最大的一项，宽高来自同一项，是相机支持的尺寸
        Camera.Size preview = Collections.max(parameters.getSupportedPreviewSizes(), TakeVideo.BY_AREA);
        parameters.setPreviewSize(preview.width, preview.height);
        // This rotates only the on-screen preview; the recorded file's orientation comes from
        // setOrientationHint in startRecord.
        mCamera.setDisplayOrientation(90);// 旋转90度

        // 拍照尺寸
        Camera.Size picture = Collections.max(parameters.getSupportedPictureSizes(), TakeVideo.BY_AREA);
        parameters.setPictureSize(picture.width, picture.height);
        // Both sizes come from the camera's own supported lists, so applying them in one call is
        // accepted by the camera.
        mCamera.setParameters(parameters);
    }

    private SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                // A failure here is only printed; startPreview still runs.
                mCamera.setPreviewDisplay(holder);
            } catch (IOException e) {
                e.printStackTrace();
            }
            mCamera.startPreview();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {

        }
    };

    /**
     * 释放Camera
     */
    private void stopPreview() {
        // The null check and the reset to null make repeated calls harmless, e.g. a second
        // dismissal.
        if (mCamera != null) {
            try {
                // The display surface is detached before the preview stops and the camera is
                // released.
                mCamera.setPreviewDisplay(null);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    private void stopRecord() {
        if (mMediaRecorder != null) {
            // The camera was unlocked for the recorder; lock() afterwards returns it to this
            // object so stopPreview can release it. A recording stopped before any frame was
            // written can't be kept, and its file is deleted.
            try {
                mMediaRecorder.stop();
            } catch (RuntimeException e) {
                new File(path).delete();
            }
            // The recorder is reset and released, then nulled, so a later stopRecord call skips
            // this block.
            mMediaRecorder.reset();
            // 释放资源
            mMediaRecorder.release();
            mMediaRecorder = null;
            // Clears the frame-logging callback installed by startRecord before the camera is
            // locked back.
            mCamera.setPreviewCallback(null);
            mCamera.lock();
        }
    }

    /**
     * @Description: 取不超过指定宽高的预览尺寸中面积最大的一个
     * @param maxWidth  最大宽度
     * @param maxHeight 最大高度
     * @param parameters
     */
    private Camera.Size getBestPreviewSize(int maxWidth, int maxHeight, Camera.Parameters parameters) {
        // Returns null when no supported size fits both limits. On equal areas the first one
        // listed is kept. With limits 1280x720 and sizes 1920x1080, 1280x720 and 640x480, the
        // result is 1280x720.
        Camera.Size result = null;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            if (size.width <= maxWidth && size.height <= maxHeight) {
                if (result == null) {
                    result = size;
                } else {
                    int resultArea = result.width * result.height;
                    int newArea = size.width * size.height;
                    if (newArea > resultArea) {
                        result = size;
                    }
                }
            }
        }
        return result;
    }

    /**
     * 开始录制
     */
    private void startRecord() {
        // The camera must be unlocked before setCamera so the recorder can use it. The sources
        // must be set before setProfile, which also sets the output format and encoders, and the
        // output file is set before prepare.
        mCamera.unlock();
        mMediaRecorder = new MediaRecorder();
        mMediaRecorder.setCamera(mCamera);
        mMediaRecorder.setPreviewDisplay(mSurface.getHolder().getSurface());
        // MediaRecorder.AudioSource.CAMCORDER 摄像头旁边的麦克风
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        // 显示录制视频的方向
        mMediaRecorder.setOrientationHint(270);
        // 获取480P视频质量
        CamcorderProfile camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
        mMediaRecorder.setProfile(camcorderProfile);
        mMediaRecorder.setOutputFile(path);
        try {
            // On a failure in prepare or start the recorder is released and the camera locked
            // again, so the next click starts anew and stopRecord has nothing to stop.
            mMediaRecorder.prepare();
            mMediaRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            mMediaRecorder.release();
            mMediaRecorder = null;
            mCamera.lock();
            isStart = false;
            Toast.makeText(context, R.string.record_failed, Toast.LENGTH_LONG).show();
            return;
        }

        // Installed only after a successful start. It only logs each preview frame's byte count,
        // and stopRecord removes it.
        mCamera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] bytes, Camera camera) {
                Log.d(TAG, "Receive data size: " + bytes.length);
            }
        });
    }
}
