package com.renvevik.android.entry;

import java.io.Serializable;

/**
 * A picture to preview: its path or address.
 */
public class LocalMedia implements Serializable {
    private final String path;

    /**
     * path must not be null: equals and hashCode use it unchecked.
     */
    public LocalMedia(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /** Two pictures are the same when their paths are. */
    @Override
    public boolean equals(Object other) {
        // Paths compare as exact text, so one file written two ways counts as two pictures.
        return other instanceof LocalMedia && path.equals(((LocalMedia) other).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
