/*
 * Holds the folder files that an audio-composition reply carries, beside its error code.
 */
package com.renvevik.android.entry;

import java.util.List;

/**
 * The audio compositions' folders.
 */
public class TingZuoWen extends ErrorCode {
    private List<VoiceFile> files;

    public List<VoiceFile> getFiles() {
        return files;
    }
}
