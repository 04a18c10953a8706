/*
 * Shows a dialog whose content is the multi_face layout, and exposes its tip text, camera preview
 * surface and video view as public fields for a caller to rearrange and drive. The fields stay
 * null until onCreate runs. Dialog.show triggers onCreate the first time, so callers must show the
 * dialog before touching the fields.
 */
package com.renvevik.android.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.renvevik.android.R;

/**
 * 展示人脸视频录制/播放dialog
 */
public class FaceDialog extends AlertDialog {
    private static final String TAG = "FaceDialog";
    public View view;
    public SurfaceView mCameraPreview;
    public TextView state;
    public VideoView videoView;

    /**
     * Kept so onCreate can inflate the layout from the same context the dialog was built with.
     */
    public Context context;

    public View getView() {
        return view;
    }

    public FaceDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        Log.d(TAG, "FaceDialog: ");
    }

    public FaceDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent and passed to setContentView, so sizes come from the dialog
        // window and from later setLayoutParams calls.
        view = LayoutInflater.from(context).inflate(R.layout.multi_face, null);
        setContentView(view);
        state = (TextView) view.findViewById(R.id.tip);
        mCameraPreview = (SurfaceView) view.findViewById(R.id.camera_preview);
        videoView = (VideoView) view.findViewById(R.id.camera_videoview);
    }
}
