package com.renvevik.android.entry;

import java.io.Serializable;

/**
 * A chapter of a downloaded book: its title and the picture of its first page.
 */
public class MyBookMenuItem implements Serializable {
    private String title;
    /**
     * Gson reads this by field name, so it must match the data.json key.
     */
    private String pageIndexImage;

    public String getTitle() {
        return title;
    }

    public String getPageIndexImage() {
        return pageIndexImage;
    }
}
