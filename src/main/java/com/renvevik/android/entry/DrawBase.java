package com.renvevik.android.entry;

import java.util.List;

/**
 * The drawing categories, or the outside-reading menus.
 */
public class DrawBase extends ErrorCode {
    /**
     * The categories or menus in the order received. Nothing here sets this field.
     */
    private List<DrawType> models;

    public List<DrawType> getModels() {
        return models;
    }
}
