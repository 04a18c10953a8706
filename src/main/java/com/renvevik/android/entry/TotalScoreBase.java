package com.renvevik.android.entry;

/**
 * The user's points balance.
 */
public class TotalScoreBase extends ErrorCode {
    /**
     * Null when the reply has no all field.
     */
    private TotalScore all;

    public TotalScore getAll() {
        return all;
    }
}
