package com.renvevik.android.download;

/**
 * Where a download stands; the number is what the database keeps.
 */
public enum DownloadState {
    /**
     * The numbers are stored in the database, so changing one misreads saved downloads.
     */
    WAITING(0), STARTED(1), FINISHED(2), STOPPED(3), ERROR(4);

    private final int value;

    DownloadState(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * A number with no matching state reads back as STOPPED.
     */
    public static DownloadState valueOf(int value) {
        for (DownloadState state : values()) {
            if (state.value == value) return state;
        }
        return STOPPED;
    }
}
