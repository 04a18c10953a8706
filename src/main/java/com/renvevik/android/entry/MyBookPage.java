package com.renvevik.android.entry;

import java.io.Serializable;

/**
 * A page of a downloaded book: its picture and its own recording.
 */
public class MyBookPage implements Serializable {
    private String bookPageVoice;

    public String getBookPageVoice() {
        return bookPageVoice;
    }
}
