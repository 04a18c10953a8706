/*
 * Shows a recording dialog that counts down through three images, one per second, then starts an
 * animation, a chronometer and AudioRecorder recording to the given path. A background thread
 * posts four ticks to a Handler, which updates the views on the handler's thread. The Stop button
 * ends the countdown or the recording, notifies the listener only if recording had begun, and
 * closes the dialog. Call audioDialog once per session, since it rebinds the views and resets the
 * shared counter and flags.
 */
package com.renvevik.android.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevik.android.R;
import com.renvevik.android.utils.AudioRecorder;

public class AudioView {

    private static final int READING = 0;
    private static final int RECORDING = 1;
    private int index;
    private int[] images = {R.mipmap.audio_prepare_3, R.mipmap.audio_prepare_2, R.mipmap.audio_prepare_1};
    /**
     * Built with the no-argument constructor, the handler belongs to the Looper of the thread that
     * creates AudioView, so the view updates below run on that thread; create AudioView on the UI
     * thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case READING:
                    // A countdown stopped by the user shows and records nothing more.
                    if (stopped) {
                        break;
                    }
                    // Ticks with index 0, 1 and 2 show images[0], images[1] and images[2] in turn,
                    // and the tick with index 3 switches to the recording state.
                    if (index < 3) {
                        imageView.setImageResource(images[index]);
                    } else {
                        state.setText(context.getString(R.string.start_audio));
                        imageView.setImageResource(R.drawable.audio_start_anim);
                        ((AnimationDrawable) imageView.getDrawable()).start();
                        start = true;
                        timeText.start();
                        // Setting the base to the current elapsed time makes the displayed time
                        // count from zero as recording begins.
                        timeText.setBase(SystemClock.elapsedRealtime());
                        recorder.startRecording(path);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private TextView stop;
    private ImageView imageView;
    private Chronometer timeText;
    private TextView state;
    private Context context;
    private AudioRecorder recorder;
    private String path;
    /**
     * True once recording has begun; it gates the finish callback, so stopping during the
     * countdown reports nothing.
     */
    private boolean start;
    /** Set when the user stops, so the countdown thread and its queued ticks end there. */
    private volatile boolean stopped;

    public AudioView(Context context, String path) {
        this.context = context;
        this.path = path;
        recorder = AudioRecorder.getInstance();
    }

    public void audioDialog() {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.multi_audio, null);
        final AlertDialog editDialog = new AlertDialog.Builder(context).setView(dialogView).create();
        state = (TextView) dialogView.findViewById(R.id.audio_state);
        timeText = (Chronometer) dialogView.findViewById(R.id.audio_time);
        stop = (TextView) dialogView.findViewById(R.id.stop_audio);
        imageView = (ImageView) dialogView.findViewById(R.id.audioing_iv);
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopped = true;
                timeText.stop();
                if (onAudioFinishListener != null && start) {
                    onAudioFinishListener.onFinish();
                }
                // stopRecording is called even when the countdown was stopped before recording
                // began.
                recorder.stopRecording();
                Drawable background = imageView.getDrawable();
                if (background != null && background instanceof AnimationDrawable) {
                    ((AnimationDrawable) background).stop();
                }
                editDialog.dismiss();
            }
        });
        editDialog.show();
        // These are reset before the thread starts: index restarts the countdown at the first
        // image, and start and stopped clear the previous session so a reused AudioView neither
        // reports a stale finish nor ends at once.
        index = 0;
        start = false;
        stopped = false;
        reading();
    }

    /**
     * The listener is read only when Stop is pressed, so it may be set before or after
     * audioDialog.
     */
    public void setOnAudioFinishListener(OnAudioFinishListener onAudioFinishListener) {
        this.onAudioFinishListener = onAudioFinishListener;
    }

    private OnAudioFinishListener onAudioFinishListener;

    private void reading() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Sends four messages one second apart (index 0..3) and then ends, or ends when
                    // the user stops; index is shared with the handler without synchronization.
                    while (index < 4 && !stopped) {
                        handler.sendEmptyMessage(AudioView.READING);
                        Thread.sleep(1000);
                        index++;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public interface OnAudioFinishListener {
        void onFinish();
    }
}
