package com.renvevik.android.entry;

import java.io.Serializable;
import java.util.List;

/**
 * A page of a downloaded book: its picture, its own recording and its sentence hotspots, all
 * relative to the book's folder.
 */
public class MyBookPage implements Serializable {
    private String pageImage;
    private String bookPageVoice;
    /**
     * Null, not empty, when data.json lists no hotspots for the page.
     */
    private List<MyBookPageItem> items;

    public String getPageImage() {
        return pageImage;
    }

    public String getBookPageVoice() {
        return bookPageVoice;
    }

    public List<MyBookPageItem> getItems() {
        return items;
    }
}
