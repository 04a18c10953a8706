package com.renvevik.android.entry;

import java.util.List;

/**
 * The grades and subjects books can be filtered by.
 */
public class BookCenterMenu extends ErrorCode {
    /**
     * gTypes holds the grades and sTypes the subjects. Nothing here sets them.
     */
    private List<KeyItem> gTypes;
    private List<KeyItem> sTypes;

    public List<KeyItem> getgTypes() {
        return gTypes;
    }

    public List<KeyItem> getsTypes() {
        return sTypes;
    }
}
