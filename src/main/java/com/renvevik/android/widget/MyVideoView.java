/*
 * A VideoView that adds nothing of its own, so all playback behaviour comes from VideoView.
 */
package com.renvevik.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The full-screen player's video surface.
 */
public class MyVideoView extends VideoView {

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
