/*
 * Plays one video, whose URL and title come from the launching intent, in a VideoView with a seek
 * bar, a play/pause button, a title bar and overlays for volume, brightness and seek gestures.
 * onCreate binds the views and calls initPlayer, which sets the URI, schedules a delayed start and
 * submits ProgressTask to a one-thread executor. ProgressTask polls position and buffer state
 * every 500 ms and shares the playing, seeking, gestureMode and bufferPercent fields with the UI
 * thread. Touches on the video go through a GestureDetector whose onScroll picks one mode per
 * touch, and onGestureEnd on finger up applies a seek or toggles the controls. Lifecycle callbacks
 * pause the player and end polling, and onRestart seeks back to the position saved in onStop.
 */
package com.renvevik.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.agent.UmengAnalytics;
import com.renvevik.android.R;
import com.renvevik.android.widget.MyVideoView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MicroVideoActivity extends Activity implements MediaPlayer.OnCompletionListener,
    MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
    View.OnTouchListener {

  /**
   * Message codes for the handler: each one hides or shows one overlay, shows the error toast, or
   * closes the screen.
   */
  private static final int MSG_HIDE_LOADING = 0;
  private static final int MSG_SHOW_LOADING = 1;
  private static final int MSG_HIDE_CONTROLS = 2;
  private static final int MSG_HIDE_VOLUME = 3;
  private static final int MSG_HIDE_BRIGHTNESS = 4;
  private static final int MSG_HIDE_PROGRESS_TEXT = 5;
  private static final int MSG_SHOW_ERROR = 6;
  private static final int MSG_FINISH = 7;

  /**
   * Values of gestureMode; 0, which is not among them, means no mode has been chosen yet for the
   * current touch.
   */
  private static final int GESTURE_VOLUME = 11;
  private static final int GESTURE_SEEK = 12;
  private static final int GESTURE_BRIGHTNESS = 13;
  private static final int GESTURE_NONE = 14;

  public static final String EXTRA_VIDEO_URL = "video_url";
  private static final String LOG_TAG = "MicroVideoActivity";
  public static final String EXTRA_VIDEO_NAME = "video_name";

  private MyVideoView videoView;
  private SeekBar progressBar;
  private ImageButton playButton;
  private View playView;
  private View controlView;// 播放进度条区域
  private View topView;
  private View thumbView;
  private TextView playTimeText;
  private TextView totalTimeText;
  private TextView progressTimeText;
  private TextView titleText;
  /**
   * What the user last asked for with the play button; it gates the delayed start in initPlayer,
   * the resume in onRestart and whether a seek shows the loading view, and unlike playing it does
   * not drive the polling loop.
   */
  private boolean wantPlaying = true;

  // 手势相关
  private GestureDetector gestureDetector;
  private AudioManager audioManager;
  private int maxVolume, gestureMode;
  /**
   * -1 means the stream volume has not been read yet for the current slide; adjustVolume reads it
   * once and onGestureEnd resets it.
   */
  private int volumeBase = -1;
  /**
   * Negative means the window brightness is read at the first brightness slide of a touch;
   * onGestureEnd resets it.
   */
  private float brightnessBase = -1;
  /**
   * Position in ms computed by seekBySlide while the finger moves; the player only seeks to it on
   * finger up in onGestureEnd.
   */
  private int seekTarget;
  /**
   * Mirrors the last fromUser flag of the seek bar; while true, ProgressTask leaves the bar alone
   * so a drag is not overwritten.
   */
  private boolean seeking;
  /**
   * Bar value when a drag starts, the base of the +/- delta text shown during the drag.
   */
  private int seekStartProgress;
  /**
   * Copied from lastPosition in onStop and sought to in onRestart.
   */
  private int savedPosition;

  // 音量调节
  private View volumeView; // 音量控制视图
  private SeekBar volumeBar; // 音量
  private TextView volumePercentText; // 音量百分比显示
  private ImageView volumeIcon;// 音量图标

  // 屏幕亮度
  private View brightnessView; // 亮度控制视图
  private SeekBar brightnessBar; // 亮度进度
  private TextView brightnessPercentText; // 亮度百分比显示

  /**
   * One thread and a one-slot queue with discard-oldest: at most one ProgressTask runs and one
   * waits, and a further execute replaces the waiting copy instead of being rejected.
   */
  private ThreadPoolExecutor executor;
  private ProgressTask progressTask; // 查询进度的Task
  private View loadingView; // 加载等待页面
  private String videoUrl;
  /**
   * lastPosition is the last non-zero bar progress, used by onError and onStop; bufferPercent is
   * written by the player's buffering callback and read by ProgressTask.
   */
  private int lastPosition, bufferPercent;
  /**
   * Loop condition of ProgressTask; clearing it ends the running poll after its current sleep.
   */
  private boolean playing = false;// 播放状态
  private boolean autoPlay = true; // 自动播放

  /** 播放进度条拖动Listener */
  private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
    // Sampled only while progress is below a third of the max, so later calls reuse the earlier
    // width.
    private int thumbWidth;

    // Releasing the thumb performs the real seek and shows the loading view; it is hidden later by
    // the step check below, by onInfo or by ProgressTask.
    @Override public void onStopTrackingTouch(SeekBar bar) {
      int progress = bar.getProgress();
      seeking = false;
      if (videoView != null) {
        videoView.seekTo(progress);
        loadingView.setVisibility(View.VISIBLE);
      }
    }

    @Override public void onStartTrackingTouch(SeekBar bar) {
      seekStartProgress = bar.getProgress();
    }

    // Runs for user drags and for the setProgress calls made by ProgressTask and seekBySlide.
    @Override public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
      seeking = fromUser;
      int barWidth = progressBar.getWidth();
      if (progress < bar.getMax() / 3) {
        thumbWidth = thumbView.getWidth();
      }
      // Thumb offset is the fraction of the duration times the bar width, e.g. 30000 of 120000 ms
      // on a 400 px bar gives 100 px; it is kept inside the bar end and snapped to 0 below 8 px.
      int thumbLeft = (int) (((float) progress / videoView.getDuration()) * barWidth);
      if (thumbLeft > barWidth - thumbWidth) {
        thumbLeft = barWidth - thumbWidth;
      } else if (thumbLeft < 8) {
        thumbLeft = 0;
      }
      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) thumbView.getLayoutParams();
      layoutParams.leftMargin = thumbLeft + 1;
      thumbView.setLayoutParams(layoutParams);
      playTimeText.setText(formatTime(progress));
      totalTimeText.setText(formatTime(videoView.getDuration()));
      if (fromUser) {
        if (wantPlaying) loadingView.setVisibility(View.VISIBLE);
        showSeekDelta(progress - seekStartProgress);
        handler.removeMessages(MSG_HIDE_PROGRESS_TEXT);
        handler.sendEmptyMessageDelayed(MSG_HIDE_PROGRESS_TEXT, 500);
        keepControlsShown();
        scheduleHideControls();
      }
      // While polling advances about 500 ms per call, a step between 200 and 1000 ms with no
      // gesture is taken as playback moving, so loading is hidden; e.g. 12000 to 12500 hides it, a
      // 30000 ms drag jump does not.
      int step = progress - lastPosition;
      if (gestureMode == 0 && step < 1000 && step > 200) {
        handler.sendEmptyMessage(MSG_HIDE_LOADING);
      }
      // Zero is not stored, so a reset to 0 after a reload keeps the last real position for
      // onError and onStop.
      if (progress != 0) {
        lastPosition = progress;
      }
    }
  };

  private View.OnClickListener clickListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      switch (v.getId()) {
        // Toggles on the player's actual state, not on wantPlaying.
        case R.id.video_play: // 播放事件
          handler.removeMessages(MSG_HIDE_CONTROLS);
          handler.sendEmptyMessageDelayed(MSG_HIDE_VOLUME, 500); // 播放 或者暂停时候隐藏声音
          handler.sendEmptyMessageDelayed(MSG_HIDE_BRIGHTNESS, 500);// 播放 或者暂停时候隐藏屏幕亮度
          handler.sendEmptyMessageDelayed(MSG_HIDE_PROGRESS_TEXT, 500);// 播放 或者暂停时候隐藏进度时间
          if (videoView != null && videoView.isPlaying()) {
            wantPlaying = false;
            playing = false;
            videoView.pause();
            playButton.setImageResource(R.mipmap.video_play);
          } else if (videoView != null && !videoView.isPlaying()) {
            wantPlaying = true;
            playing = true;
            videoView.start();
            // Resumes polling; if a poll is still running, this copy waits in the executor's
            // one-slot queue.
            executor.execute(progressTask);
            playButton.setImageResource(R.mipmap.video_pause);
            scheduleHideControls();
          }
          break;
        case R.id.btn_back:
          finish();
          break;
      }
    }
  };

  /**
   * Created on the UI thread, so its messages run there; ProgressTask and checkUrlAvailable post
   * here to change views from background threads.
   */
  private Handler handler = new Handler() {
    @Override public void handleMessage(Message msg) {
      switch (msg.what) {
        case MSG_HIDE_LOADING:
          loadingView.setVisibility(View.GONE);
          break;
        case MSG_FINISH:
          finish();
          break;
        case MSG_SHOW_ERROR:
          Toast.makeText(MicroVideoActivity.this, "抱歉,该视频资源不存在!", Toast.LENGTH_LONG).show();
          // The error toast is followed by closing the screen 2 seconds later.
          handler.sendEmptyMessageDelayed(MSG_FINISH, 2000);
          break;
        case MSG_SHOW_LOADING:
          loadingView.setVisibility(View.VISIBLE);
          break;
        case MSG_HIDE_CONTROLS:
          controlView.setVisibility(View.GONE);
          topView.setVisibility(View.GONE);
          break;
        case MSG_HIDE_VOLUME:
          volumeView.setVisibility(View.GONE);
          break;
        case MSG_HIDE_BRIGHTNESS:
          brightnessView.setVisibility(View.GONE);
          break;
        case MSG_HIDE_PROGRESS_TEXT:
          progressTimeText.setVisibility(View.GONE);
          break;
      }
    }
  };

  /**
   * destroyed and paused block the delayed start in initPlayer; retried allows a single rebuild in
   * onError and is cleared in onPrepared.
   */
  private boolean restarted = false, destroyed = false, retried = false, paused = false;

  @Override @SuppressLint("NewApi") protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    videoUrl = intent.getStringExtra(EXTRA_VIDEO_URL);
    String titleName = intent.getStringExtra(MicroVideoActivity.EXTRA_VIDEO_NAME);
    setContentView(R.layout.video_play_view);

    // Polling runs on this executor so the 500 ms sleeps never block the UI thread.
    executor =
        new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(1),
            new ThreadPoolExecutor.DiscardOldestPolicy());
    progressBar = (SeekBar) findViewById(R.id.video_seekbar);// 设置播放进度
    videoView = (MyVideoView) findViewById(R.id.vv_videoview);
    playButton = (ImageButton) findViewById(R.id.video_play);
    progressTimeText = (TextView) findViewById(R.id.video_progress_time);
    playTimeText = (TextView) findViewById(R.id.video_play_time);
    titleText = (TextView) findViewById(R.id.title);
    totalTimeText = (TextView) findViewById(R.id.video_total_time);
    volumeIcon = (ImageView) findViewById(R.id.video_vol_icon);
    playButton.setOnClickListener(clickListener);
    playView = findViewById(R.id.video_play_view);
    progressBar.setOnSeekBarChangeListener(seekBarListener);
    videoView.setOnTouchListener(this);
    controlView = findViewById(R.id.video_control);
    audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
    maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    loadingView = findViewById(R.id.video_loading);
    volumeView = findViewById(R.id.video_vol_view);
    brightnessView = findViewById(R.id.video_brig_view);
    thumbView = findViewById(R.id.video_thumb);

    volumeBar = (SeekBar) findViewById(R.id.video_vol_bar);
    volumePercentText = (TextView) findViewById(R.id.video_vol_per_tv);
    brightnessBar = (SeekBar) findViewById(R.id.video_brig_bar);
    brightnessPercentText = (TextView) findViewById(R.id.video_brig_per_tv);
    gestureDetector = new GestureDetector(this, new GestureListener());
    findViewById(R.id.btn_back).setOnClickListener(clickListener);
    topView = findViewById(R.id.top_view);
    titleText.setText(titleName);
    // Must come after all views are bound, since initPlayer shows loadingView and checks
    // controlView.
    initPlayer();
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * 初始化播放器
   */
  protected void initPlayer() {
    // Called from onCreate, replay and onError; each call creates a new ProgressTask and a new
    // delayed-start handler.
    videoView.setOnCompletionListener(this);
    videoView.setOnErrorListener(this);
    videoView.setOnPreparedListener(this);
    // A fresh task each call, so later executor.remove calls only match this newest instance.
    progressTask = new ProgressTask();

    Uri uri = Uri.parse(videoUrl);
    videoView.setVideoURI(uri);
    videoView.requestFocus();
    Handler delayHandler = new Handler() {
      @Override public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (!destroyed && !paused && wantPlaying) {
          videoView.start();
        }
      }
    };

    // Starts playback after 10 seconds regardless of preparation, unless the user paused it or left
    // the screen by then (onRestart resumes it); the destroyed flag keeps it from touching the view
    // after onDestroy.
    delayHandler.sendMessageDelayed(delayHandler.obtainMessage(), 10000);
    // Polling starts before the player is prepared; bufferPercent is still 0, so ProgressTask
    // keeps the loading view shown until buffering is reported.
    executor.execute(progressTask);
    loadingView.setVisibility(View.VISIBLE);
    scheduleHideControls();
  }

  /**
   * 重播该视频
   */
  protected void replay() {
    // While playing, replay only rewinds; otherwise the whole player is set up again.
    if (videoView != null && videoView.isPlaying()) {
      videoView.seekTo(0);
    } else {
      initPlayer();
    }
  }

  private void stopVideo() {
    if (videoView != null && videoView.isPlaying()) {
      videoView.stopPlayback();
      playing = false;
    }
  }

  /**
   * Formats the absolute delta with a sign, e.g. -75000 ms shows "-01:15".
   */
  private void showSeekDelta(int delta) {
    String signal = delta < 0 ? "-" : "+";
    String time = formatTime(Math.abs(delta));
    progressTimeText.setVisibility(View.VISIBLE);
    progressTimeText.setText(signal + time);
  }

  /**
   * Called on finger up; a touch that chose no mode toggles the controls, a horizontal slide
   * applies seekTarget, and volume and brightness were already applied while sliding.
   */
  private void onGestureEnd() {
    if (gestureMode == GESTURE_NONE || gestureMode == 0) {
      if (controlView != null) {
        if (controlView.getVisibility() == View.VISIBLE) {
          controlView.setVisibility(View.GONE);
          topView.setVisibility(View.GONE);
        } else {
          controlView.setVisibility(View.VISIBLE);
          topView.setVisibility(View.VISIBLE);
          // Showing the controls cancels a pending hide; scheduleHideControls below queues a fresh
          // 5 s hide.
          handler.removeMessages(MSG_HIDE_CONTROLS);
        }
      }
    } else if (gestureMode == GESTURE_SEEK) {
      if (wantPlaying) loadingView.setVisibility(View.VISIBLE);
      videoView.seekTo(seekTarget);
    }
    // Clears per-touch state so the next touch chooses its mode anew.
    gestureMode = 0;
    volumeBase = -1;
    brightnessBase = -1;
    handler.sendEmptyMessageDelayed(MSG_HIDE_VOLUME, 500);
    handler.sendEmptyMessageDelayed(MSG_HIDE_BRIGHTNESS, 500);
    handler.sendEmptyMessageDelayed(MSG_HIDE_PROGRESS_TEXT, 500);
    scheduleHideControls();
  }

  /**
   * Only refreshes controls that are already visible; hidden controls stay hidden during a drag.
   */
  private void keepControlsShown() {
    if (controlView != null && controlView.getVisibility() == View.VISIBLE) {
      handler.removeMessages(MSG_HIDE_CONTROLS);
      controlView.setVisibility(View.VISIBLE);
      topView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Does not cancel earlier hide messages, so an older one can hide the controls before these 5 s
   * pass.
   */
  private void scheduleHideControls() {
    if (controlView != null && controlView.getVisibility() == View.VISIBLE) {
      handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, 5000);
    }
  }

  /**
   * The slide fraction of screen width is scaled to the duration: 250 px right on a 1000 px screen
   * is 0.25, which on a 200000 ms video adds 50000 ms; the target is clamped to [0, duration].
   */
  private void seekBySlide(float percent) {
    int current = videoView.getCurrentPosition();
    int total = videoView.getDuration();
    int delta = (int) (total * percent);
    seekTarget = (current + delta <= total) ? ((current + delta < 0) ? 0 : (current + delta)) : total;
    progressBar.setProgress(seekTarget);
    showSeekDelta(seekTarget - current);
    controlView.setVisibility(View.VISIBLE);
    topView.setVisibility(View.VISIBLE);
  }

  /**
   * The vertical fraction of screen height scales maxVolume and is added to the base read at slide
   * start, e.g. max 15, base 5, slide up 0.4 gives 5 + 6 = 11, clamped to [0, max].
   */
  private void adjustVolume(float percent) {
    Log.d(LOG_TAG, "volumeSlide: percent=" + percent);
    if (volumeBase == -1) {
      volumeBase = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
      if (volumeBase < 0) {
        volumeBase = 0;
      }
    }
    int delta = (int) (maxVolume * percent);
    int vol = volumeBase + delta;
    vol = (vol > maxVolume) ? maxVolume : vol;
    vol = (vol < 0) ? 0 : vol;
    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
    volumeView.setVisibility(View.VISIBLE);
    updateSlideBar(vol, maxVolume, volumeBar, volumePercentText, true);
  }

  /**
   * Places the percent label in proportion along the bar, kept inside its end, e.g. 11 of 15 is
   * 73%, which on a 300 px bar puts the label at 219 px.
   */
  private void updateSlideBar(int progress, int total, SeekBar seekBar, TextView percentText,
      boolean isVolume) {
    seekBar.setMax(total);
    seekBar.setProgress(progress);
    int percent = (int) (((float) progress / total) * 100);
    percentText.setText(percent + "%");
    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) percentText.getLayoutParams();
    int parentWidth = seekBar.getWidth();
    int width = percentText.getWidth();
    int left = percent * parentWidth / 100;
    left = (left > (parentWidth - width)) ? (parentWidth - width) : left;
    layoutParams.leftMargin = left;
    percentText.setLayoutParams(layoutParams);
    if (isVolume) {
      if (progress > 0) {
        volumeIcon.setImageResource(R.mipmap.video_vol_control_icon);
      } else {
        volumeIcon.setImageResource(R.mipmap.video_vol_control_quite);
      }
    }
  }

  /**
   * A window brightness of zero or below, including the default no-override value, starts from
   * 0.5; e.g. base 0.5 with a 0.3 slide up gives 0.8, shown as 80 on the bar.
   */
  private void adjustBrightness(float percent) {
    if (brightnessBase < 0) {
      brightnessBase = getWindow().getAttributes().screenBrightness;
      if (brightnessBase <= 0) {
        brightnessBase = 0.5f;
      }
      if (brightnessBase < 0.01f) {
        brightnessBase = 0.01f;
      }
    }
    WindowManager.LayoutParams lpa = getWindow().getAttributes();
    lpa.screenBrightness = brightnessBase + percent;
    if (lpa.screenBrightness > 1.0f) {
      lpa.screenBrightness = 1.0f;
    } else if (lpa.screenBrightness < 0.01f) {
      lpa.screenBrightness = 0.01f;
    }
    getWindow().setAttributes(lpa);
    brightnessView.setVisibility(View.VISIBLE);
    updateSlideBar((int) (lpa.screenBrightness * 100), 100, brightnessBar, brightnessPercentText, false);
  }

  /**
   * The polling loop ends, and the video is loaded again after its player is released, so the
   * play button starts it from the beginning.
   */
  @Override public void onCompletion(MediaPlayer mp) {
    executor.remove(progressTask);
    playing = false;
    videoView.stopPlayback();
    videoView.setVideoURI(Uri.parse(videoUrl));
    playButton.setImageResource(R.mipmap.video_play);
  }

  /**
   * Clearing retried lets a later error earn another rebuild; the info and buffering listeners are
   * attached to this new player instance.
   */
  @Override public void onPrepared(MediaPlayer mp) {
    retried = false;
    loadingView.setVisibility(View.GONE);
    mp.setOnInfoListener(this);
    mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
      @Override public void onBufferingUpdate(MediaPlayer mp, int percent) {
        bufferPercent = percent;
      }
    });
  }

  /**
   * Returning true marks the error handled, so VideoView shows no error dialog and onCompletion is
   * not called; the player is rebuilt once and sent back to the last polled position. An error
   * again before it is prepared shows the error and closes the screen.
   */
  @Override public boolean onError(MediaPlayer mp, int what, int extra) {
    if (retried) {
      handler.sendEmptyMessage(MSG_SHOW_ERROR);
      return true;
    }
    retried = true;
    initPlayer();
    videoView.seekTo(lastPosition);
    return true;
  }

  private void setFullScreen() {
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
  }

  private void exitFullScreen() {
    WindowManager.LayoutParams attrs = getWindow().getAttributes();
    attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
    getWindow().setAttributes(attrs);
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
  }

  @Override public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }

  /**
   * Formats a millisecond count as a date, e.g. 75000 gives 01:15; counts of an hour or more
   * switch to the hh:mm:ss pattern.
   */
  private String formatTime(int time) {
    String format = "mm:ss";
    if (time >= 3600000) {
      format = "hh:mm:ss";
    }
    SimpleDateFormat sdf = new SimpleDateFormat(format);
    return sdf.format(new Date(time));
  }

  /**
   * Buffering start and end drive the loading view; every info code is reported as handled.
   */
  @Override public boolean onInfo(MediaPlayer mp, int what, int extra) {
    switch (what) {
      case MediaPlayer.MEDIA_INFO_BUFFERING_START:
        loadingView.setVisibility(View.VISIBLE);
        break;
      case MediaPlayer.MEDIA_INFO_BUFFERING_END:
        loadingView.setVisibility(View.GONE);
        break;
      default:
        break;
    }
    return true;
  }

  @Override public void onResume() {
    super.onResume();
    paused = false;
    UmengAnalytics.onResume(this);
  }

  /**
   * Clearing playing ends the poll loop, and paused keeps the delayed start from starting playback
   * in the background.
   */
  @Override protected void onPause() {
    super.onPause();
    paused = true;
    UmengAnalytics.onPause(this);
    playing = false;
    pausePlayer();
  }

  /**
   * Saves the last polled position so onRestart can seek back to it.
   */
  @Override protected void onStop() {
    super.onStop();
    playing = false;
    savedPosition = lastPosition;
    pausePlayer();
  }

  /**
   * Seeks back to the saved position and resumes only if the user had not paused; the loading view
   * stays until buffering or polling hides it.
   */
  @Override protected void onRestart() {
    super.onRestart();
    restarted = true;
    playing = true;
    loadingView.setVisibility(View.VISIBLE);
    videoView.seekTo(savedPosition);
    if (wantPlaying) {
      resumePlayer();
    }
  }

  /**
   * destroyed is set first so a pending delayed start no longer touches the view.
   */
  @Override protected void onDestroy() {
    destroyed = true;
    super.onDestroy();
    executor.remove(progressTask);
    if (videoView != null) {
      videoView.stopPlayback();
    }
  }

  /**
   * remove only drops a queued copy; the running poll ends because callers clear playing.
   */
  private void pausePlayer() {
    if (videoView != null && videoView.isPlaying()) {
      videoView.pause();
    }
    executor.remove(progressTask);
  }

  private void resumePlayer() {
    if (videoView != null) {
      videoView.start();
    }
    executor.execute(progressTask);
  }

  /**
   * Always returns true so the view keeps receiving the whole gesture; finger up is handled only
   * when the detector did not consume it.
   */
  @Override public boolean onTouch(View v, MotionEvent event) {
    if (!gestureDetector.onTouchEvent(event)) {
      switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_UP:
          onGestureEnd();
          break;
      }
    }
    return true;
  }

  private void resetSlideState() {
    volumeBase = -1;
    handler.removeMessages(MSG_HIDE_VOLUME);
    handler.sendEmptyMessageDelayed(MSG_HIDE_VOLUME, 1500);
  }

  /**
   * The first scroll callback of a touch chooses the mode, and later callbacks apply it.
   */
  private class GestureListener extends GestureDetector.SimpleOnGestureListener {

    @Override public boolean onScroll(MotionEvent downEvent, MotionEvent currentEvent,
        float distanceX, float distanceY) {
      // Offsets are measured from the touch-down point, so each callback carries the total
      // movement so far, not an increment.
      float downX = downEvent.getX(), downY = downEvent.getY();
      int currentY = (int) currentEvent.getRawY();
      int currentX = (int) currentEvent.getRawX();
      WindowManager windowManager = getWindowManager();
      Display display = windowManager.getDefaultDisplay();
      int windowWidth = display.getWidth();
      int screenHeight = display.getHeight();

      // 0 means no gesture has been chosen yet for this touch
      if (gestureMode == 0) {
        // A first step over 20 px chooses a mode: mostly horizontal seeks, vertical on the right
        // half sets brightness and on the left half sets volume; a smaller first step sets NONE
        // for the rest of the touch.
        if (Math.abs(distanceX) > 20 || Math.abs(distanceY) > 20) {
          if (Math.abs(distanceX) >= Math.abs(distanceY)) {
            gestureMode = GESTURE_SEEK;
          } else {
            if (downX > windowWidth / 2) {
              gestureMode = GESTURE_BRIGHTNESS;
            } else {
              gestureMode = GESTURE_VOLUME;
            }
          }
        } else {
          gestureMode = GESTURE_NONE;
        }
      } else {
        switch (gestureMode) {
          case GESTURE_VOLUME:
            // Moving the finger up lowers Y, so upward slides give a positive fraction and raise
            // the level.
            adjustVolume((float) (downY - currentY) / screenHeight);
            break;
          case GESTURE_SEEK:
            // Moving right gives a positive fraction and seeks forward.
            seekBySlide(-(downX - currentX) / windowWidth);
            break;
          case GESTURE_BRIGHTNESS:
            adjustBrightness((float) (downY - currentY) / screenHeight);
            break;
        }
      }
      return super.onScroll(downEvent, currentEvent, distanceX, distanceY);
    }

    @Override public boolean onDoubleTap(MotionEvent e) {
      return true;
    }
  }

  /**
   * Polls playback every 500 ms on the executor thread until playing turns false; pausePlayer,
   * stopVideo, onCompletion, onPause and onStop clear that flag, and executor.remove only drops a queued copy,
   * not the one already running.
   */
  private class ProgressTask implements Runnable {
    @Override public void run() {
      try {
        // The task sets playing itself, so each execute restarts polling even after the flag was
        // cleared.
        playing = true;
        while (playing) {
          int progress = videoView.getCurrentPosition();
          progressBar.setMax(videoView.getDuration());
          if (!seeking && gestureMode != GESTURE_SEEK) {
            progressBar.setProgress(progress);
          }
          if (loadingView != null) {
            // Zero means the player has reported no buffering yet, so loading is shown; any
            // positive value hides it.
            if (bufferPercent == 0) {
              if (loadingView.getVisibility() != View.VISIBLE) {
                handler.sendEmptyMessage(MSG_SHOW_LOADING);
              }
            } else {
              handler.sendEmptyMessage(MSG_HIDE_LOADING);
            }
          }
          Thread.sleep(500);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }


  /**
   * 检查视频播放路径是否可用
   */
  public void checkUrlAvailable(final String url) {
    new Thread(new Runnable() {
      @Override public void run() {
        try {
          URL checkUrl = new URL(url);
          HttpURLConnection conn = (HttpURLConnection) checkUrl.openConnection();
          if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            handler.sendEmptyMessage(MSG_SHOW_ERROR);
          }
        } catch (MalformedURLException e) {
          e.printStackTrace();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }).start();
  }
}
