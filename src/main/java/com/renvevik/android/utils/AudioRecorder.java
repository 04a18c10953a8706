/*
 * Keeps one shared MediaRecorder. startRecording ends any recording under way, then records the
 * microphone in AMR narrowband to the given path, and stopRecording ends and releases it.
 */
package com.renvevik.android.utils;

import android.media.MediaRecorder;

import java.io.IOException;

/**
 * Records the microphone into a file, one recording at a time.
 */
public class AudioRecorder {
    private static final AudioRecorder INSTANCE = new AudioRecorder();
    private MediaRecorder recorder;

    public static AudioRecorder getInstance() {
        return INSTANCE;
    }

    public void startRecording(String path) {
        // Ending the previous recording first means a second start never leaves an older recorder
        // holding the microphone.
        stopRecording();
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(path);
        try {
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            // If preparing or starting fails, the recorder is released and cleared, so a later
            // stopRecording does nothing.
            e.printStackTrace();
            recorder.release();
            recorder = null;
        }
    }

    public void stopRecording() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            recorder.release();
            recorder = null;
        }
    }
}
