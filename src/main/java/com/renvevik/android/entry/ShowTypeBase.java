package com.renvevik.android.entry;

import java.util.List;

/**
 * The kinds of shows users can post.
 */
public class ShowTypeBase extends ErrorCode {
    /**
     * Null, not empty, when the reply has no types field.
     */
    private List<ShowType> types;

    public List<ShowType> getTypes() {
        return types;
    }
}
