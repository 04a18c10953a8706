package com.renvevik.android.entry;

import java.util.List;

/**
 * The gateways of an idiom-chain level.
 */
public class LevelInfo extends ErrorCode {
    /**
     * Null, not empty, when the reply has no data field.
     */
    private List<LevelItem> data;

    public List<LevelItem> getData() {
        return data;
    }
}
