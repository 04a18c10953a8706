package com.renvevik.android.entry;

import java.io.Serializable;
import java.util.List;

/**
 * A downloaded book as its folder's data.json describes it: its name, pages and chapters.
 */
public class MyBook implements Serializable {
    /**
     * Field names must match the keys in data.json; a renamed field stays null on load.
     */
    private String bookName;
    private List<MyBookPage> pages;
    private List<MyBookMenuItem> menu;

    public String getBookName() {
        return bookName;
    }

    public List<MyBookPage> getPages() {
        return pages;
    }

    public List<MyBookMenuItem> getMenu() {
        return menu;
    }
}
