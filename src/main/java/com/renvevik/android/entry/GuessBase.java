package com.renvevik.android.entry;

import java.util.List;

/**
 * The riddles of the idiom or character guess.
 */
public class GuessBase extends ErrorCode {
    /**
     * Null, not empty, when the reply has no data field.
     */
    private List<GuessContent> data;

    public List<GuessContent> getData() {
        return data;
    }
}
