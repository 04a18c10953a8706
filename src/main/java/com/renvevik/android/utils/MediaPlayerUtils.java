/*
 * Drives one shared MediaPlayer through static methods. play resets the player onto a new source,
 * stores the callback and notify flag, then starts a thread that reports percent progress every
 * 100 ms while isPlayingFlag stays true. Playback is reported finished through onFinished by the
 * completion listener, by stop, by pauseAndNotify or by a failed play, whenever a callback is set.
 * stop also releases the player and sets it to null, and the next play creates a fresh one. All
 * state is static, so each play call replaces the callback and flag of the previous one.
 */
package com.renvevik.android.utils;

import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

public class MediaPlayerUtils {
    /**
     * Set only after the player has started without an exception.
     */
    public static String playingPath;
    private static PlayCallback callback;
    /**
     * Passed back to onFinished on natural completion, on a failed play and by pauseAndNotify;
     * stop passes false instead.
     */
    private static boolean notifyOnComplete;
    private static final String TAG = "MediaPlayerUtils";

    private static MediaPlayer player = new MediaPlayer();

    /**
     * The polling loop runs while this is true. It is cleared by completion, by stop and by a
     * failed play.
     */
    public static boolean isPlayingFlag = false;

    /**
     * 播放MP3文件
     */
    public static void play(String filePath, PlayCallback cb, boolean notifyOnCompete) {
        Log.d(TAG, "playMp3: mp3=" + filePath);
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        checkLocalFile(filePath);
        notifyOnComplete = notifyOnCompete;
        callback = cb;
        // player is null after stop() has released it, so a new instance is needed before use.
        if (player == null) {
            player = new MediaPlayer();
        }

        try {
            // stop then reset returns the player to the idle state, which setDataSource requires.
            player.stop();
            player.reset();
            player.setDataSource(filePath);
            // prepare is synchronous: it blocks the caller until the source is ready, including
            // for a remote path.
            player.prepare();
            player.start();

            isPlayingFlag = true;
            // Each play call starts its own polling thread, which exits when it sees isPlayingFlag
            // false.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        while (isPlayingFlag) {
                            // stop() takes the same lock, so it can't release the player between
                            // the check and the calls on it.
                            synchronized (MediaPlayerUtils.class) {
                                if (player != null) {
                                    int percent = getProgressPercent();
                                    if (callback != null && player != null && player.isPlaying()) {
                                        // A zero percent is skipped. On a 200 s track, the first 2
                                        // s give 0 and report nothing.
                                        if (percent != 0) {
                                            Log.d(TAG, "run: percent" + percent);
                                            callback.onProgress(percent);
                                        }
                                    }
                                }
                            }
                            // The sleep happens outside the lock, so stop() can take the lock
                            // between polls.
                            Thread.sleep(100);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();

            /***
             * 当播放完后及时得到通知
             */
            player.setOnCompletionListener(completionListener);
            playingPath = filePath;
        } catch (Exception e) {
            // Any failure in setting up playback, such as a bad source, clears the flag and
            // reports finished with the caller's notify flag.
            isPlayingFlag = false;
            if (callback != null) {
                callback.onFinished(notifyOnComplete);
            }
            e.printStackTrace();
        }
    }

    /**
     * 得到当前播放的进度
     *
     * @return 进度
     */
    public static int getProgressPercent() {
        double fraction = 0;
        if (player != null && player.isPlaying()) {
            long total = player.getDuration();
            long current = player.getCurrentPosition();
            // Example: a position of 30000 ms into a 120000 ms track gives 0.25.
            fraction = (double) current / total;
        }
        // The cast truncates, so 0.999 becomes 99. A player that is null or not playing gives 0.
        return (int) (fraction * 100);
    }

    /**
     * Registered in play after start, so it fires once the current source ends.
     */
    private static MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {

        // 播放器播放完成后走这里
        @Override
        public void onCompletion(MediaPlayer mp) {
            isPlayingFlag = false;
            // reset puts the player back into idle so the next play can set a new source.
            mp.reset();// 重置
            if (callback != null) {
                callback.onFinished(notifyOnComplete);
            }
        }
    };

    /**
     * 停止播放MP3
     */
    public static synchronized void stop() {
        // Synchronized on the class, the same lock the polling thread holds while using the
        // player.
        isPlayingFlag = false;
        if (callback != null) {
            callback.onFinished(false);
        }
        if (player != null) {
            player.stop();
            // The player is released and set to null, so the other methods skip it until play
            // creates a new one.
            player.release();
            player = null;
        }
    }

    /**
     * 暂停播放MP3
     */
    public static void pauseAndNotify() {
        // Reports finished before pausing and leaves isPlayingFlag true. The polling thread keeps
        // looping but sends no progress, because the player is no longer playing.
        if (callback != null) {
            callback.onFinished(notifyOnComplete);
        }
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    public interface PlayCallback {

        void onProgress(int percent);

        void onFinished(boolean notifyOnComplete);
    }

    public static void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    public static void resume() {
        if (player != null) {
            // On a paused player, start continues from the paused position.
            player.start();
            isPlayingFlag = true;
        }
    }

    /**
     * Asks the player itself, so it returns false while paused even if isPlayingFlag is still
     * true.
     */
    public static boolean isPlaying() {
        return player != null ? player.isPlaying() : false;
    }

    private static void checkLocalFile(String file) {
        if (TextUtils.isEmpty(file)) {
            return;
        }
        File f = new File(file);
        if (!file.startsWith("http") && !f.exists()) {
        }
    }

    /** Whether the playback under way reports to that callback. */
    public static boolean isPlayingFor(PlayCallback cb) {
        // Compares by reference: true only for the very callback passed to the latest play, and
        // only while the flag is set.
        return isPlayingFlag && callback == cb;
    }

    public static boolean isMediaPlaying() {
        return player != null ? player.isPlaying() : false;
    }

}
