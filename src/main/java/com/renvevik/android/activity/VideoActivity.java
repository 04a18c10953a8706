/*
 * Plays the video whose URI string comes in the "video" intent extra, with standard media
 * controls, starting at once and closing the activity when playback completes.
 */
package com.renvevik.android.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.renvevik.android.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.act_video)
/**
 * 播放视频
 */
public class VideoActivity extends BaseActivity {
    private static final String TAG = "VideoActivity";

    @ViewInject(R.id.videoview)
    VideoView videoView;

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The extra must be present; Uri.parse throws on a null string.
        String videoUrl = getIntent().getStringExtra("video");
        MediaController controller = new MediaController(this);
        videoView.setMediaController(controller);
        videoView.setVideoURI(Uri.parse(videoUrl));
        videoView.start();

        // Finishing on completion returns the user to the previous screen automatically.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                finish();
            }
        });
    }
}
