package com.renvevik.android.entry;

import java.util.List;

/**
 * The idioms of an idiom-chain gateway, the first one given.
 */
public class ChengYu extends ErrorCode {
    /**
     * The idioms in the order received. Nothing here sets this field.
     */
    private List<ChengYuWord> data;

    public List<ChengYuWord> getData() {
        return data;
    }
}
