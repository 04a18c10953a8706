/*
 * Stand-in for JCVideoPlayer's standard player (the changed copy the app used can't be had): a
 * VideoView with a thumbnail, a start/pause button, a back button and a close button that can be
 * shown; back and close tell the finish listener.
 */
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

public class JCVideoPlayerStandard extends JCVideoPlayer {

    public interface OnfinishListener {
        void finish();
    }

    public final ImageView thumbImageView;
    public final TextView startButton;
    public final TextView backButton;
    public final TextView rigthClose;
    private final VideoView videoView;
    private OnfinishListener onfinishListener;
    private String url;

    public JCVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        thumbImageView = new ImageView(context);
        startButton = label(context, "播放", Gravity.CENTER);
        backButton = label(context, "返回", Gravity.TOP | Gravity.LEFT);
        rigthClose = label(context, "关闭", Gravity.TOP | Gravity.RIGHT);
        rigthClose.setVisibility(GONE);
        setBackgroundColor(Color.BLACK);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        addView(thumbImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        for (TextView view : new TextView[]{startButton, backButton, rigthClose}) {
            addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, view.getGravity()));
        }
        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                    startButton.setText("播放");
                } else {
                    start();
                }
            }
        });
        OnClickListener finish = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onfinishListener != null) onfinishListener.finish();
            }
        };
        backButton.setOnClickListener(finish);
        rigthClose.setOnClickListener(finish);
        videoView.setOnCompletionListener(mp -> {
            startButton.setText("播放");
            thumbImageView.setVisibility(VISIBLE);
        });
    }

    private static TextView label(Context context, String text, int gravity) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setPadding(24, 24, 24, 24);
        view.setGravity(gravity);
        return view;
    }

    /**
     * The screen and objects arguments are ignored in this stub, unlike JCVideoPlayerStandard,
     * which shows objects[0] as the title.
     */
    public boolean setUp(String url, int screen, Object... objects) {
        release();
        videoView.seekTo(0);
        this.url = url;
        thumbImageView.setVisibility(VISIBLE);
        return true;
    }

    private void start() {
        if (playing != null && playing != this) playing.release();
        if (!videoView.isPlaying() && videoView.getCurrentPosition() == 0) {
            videoView.setVideoURI(Uri.parse(url));
        }
        videoView.start();
        playing = this;
        thumbImageView.setVisibility(GONE);
        startButton.setText("暂停");
    }

    public void onStatePause() {
        if (videoView.isPlaying()) {
            videoView.pause();
            startButton.setText("播放");
        }
    }

    public void setShowClose(boolean show) {
        rigthClose.setVisibility(show ? VISIBLE : GONE);
    }

    public void setOnfinishListener(OnfinishListener listener) {
        onfinishListener = listener;
    }

    @Override
    void release() {
        videoView.stopPlayback();
        startButton.setText("播放");
    }
}
