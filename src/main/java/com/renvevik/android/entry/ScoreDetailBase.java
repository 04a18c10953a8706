package com.renvevik.android.entry;

import java.util.List;

/**
 * A page of the user's points history.
 */
public class ScoreDetailBase extends ErrorCode {
    /**
     * Null, not empty, when the reply has no detail field.
     */
    private List<ScoreDetail> detail;

    public List<ScoreDetail> getDetail() {
        return detail;
    }
}
