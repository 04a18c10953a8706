package com.renvevik.android.entry;

import java.util.List;

/**
 * The tag groups of a composition or video menu.
 */
public class FileRoot extends ErrorCode {
    /**
     * Null, not empty, when the reply has no menus field.
     */
    private List<FileMenu> menus;

    public List<FileMenu> getMenus() {
        return menus;
    }
}
