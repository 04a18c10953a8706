package com.renvevik.android.entry;

import java.util.List;

/**
 * A page of files (folders, articles, videos, audio), with the address their paths are relative to.
 */
public class VoiceFileBase extends ErrorCode {
    /**
     * The paths in files are relative to this address.
     */
    private String mp3Base;
    private List<VoiceFile> files;

    public String getMp3Base() {
        return mp3Base;
    }

    public List<VoiceFile> getFiles() {
        return files;
    }
}
