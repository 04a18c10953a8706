package com.renvevik.android.entry;

import java.util.List;

/**
 * A group of files under one tag, as a tag cloud shows them.
 */
public class FileMenu {
    /**
     * Gson fills this by field name; renaming it stops the tag reading from the reply.
     */
    private String tagName;
    /**
     * Null, not empty, when the reply has no items field.
     */
    private List<VoiceFile> items;

    public String getTagName() {
        return tagName;
    }

    public List<VoiceFile> getItems() {
        return items;
    }
}
