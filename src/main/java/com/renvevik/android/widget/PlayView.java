/*
 * Builds a row with a title and three buttons. Previous and next are passed to a caller's
 * listener, while play/pause calls MediaPlayerUtils directly. After each player call the bar reads
 * back whether audio is playing, stores that in the static flag shared by every PlayView, and sets
 * the button text from it. playVoice starts a new title, and stopPlay ends playback and clears the
 * bar.
 */
package com.renvevik.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvevik.android.R;
import com.renvevik.android.utils.MediaPlayerUtils;

/**
 * The audio bar under a list: the playing title, previous, play/pause and next.
 */
public class PlayView extends LinearLayout {
    /** Whether a title is playing. */
    public static boolean flag_play;

    /**
     * Only previous and next reach the caller; play and pause are handled inside this view.
     */
    public interface OnPlayListener {
        void onPrevious();

        void onNext();
    }

    private final TextView titleView;
    private final Button playButton;
    private OnPlayListener listener;

    public PlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        titleView = new TextView(context);
        Button previous = new Button(context);
        previous.setText(R.string.play_previous);
        playButton = new Button(context);
        Button next = new Button(context);
        next.setText(R.string.play_next);
        // Width 0 with weight 1 gives the title all the space the three buttons leave.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(previous);
        addView(playButton);
        addView(next);
        previous.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onPrevious();
            }
        });
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onNext();
            }
        });
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MediaPlayerUtils.isPlaying()) {
                    MediaPlayerUtils.pause();
                } else {
                    MediaPlayerUtils.resume();
                }
                // The state is read back from the player rather than toggled, so if resume does
                // not start playback the button still shows start.
                flag_play = MediaPlayerUtils.isPlaying();
                playButton.setText(flag_play ? R.string.play_pause : R.string.play_start);
            }
        });
        // Sets an empty title and the start text, which is the state before anything plays.
        init();
    }

    public void setOnPlayListener(OnPlayListener listener) {
        this.listener = listener;
    }

    /** Nothing playing. */
    public void init() {
        titleView.setText("");
        playButton.setText(R.string.play_start);
    }

    public void stopPlay() {
        MediaPlayerUtils.stop();
        // Cleared directly rather than read back, because playback has just been stopped.
        flag_play = false;
        init();
    }

    public void playVoice(String url, String title) {
        MediaPlayerUtils.play(url, null, false);
        flag_play = MediaPlayerUtils.isPlaying();
        // The title is shown whether or not playback started, while the button text follows the
        // flag read back above.
        titleView.setText(title);
        playButton.setText(flag_play ? R.string.play_pause : R.string.play_start);
    }
}
