/*
 * Stand-in for JCVideoPlayer (the changed copy the app used can't be had): the player base with
 * its full-screen orientation setting, and releasing the one that plays.
 */
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class JCVideoPlayer extends FrameLayout {
    public static int FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
    static JCVideoPlayer playing;

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    abstract void release();

    public static void releaseAllVideos() {
        if (playing != null) {
            playing.release();
            playing = null;
        }
    }
}
