package com.renvevik.android.entry;

/**
 * The reply to a page extra's request: the extra's file.
 */
public class XPInfoBase extends ErrorCode {
    /**
     * Null when the reply has no obj field.
     */
    private XPointInfo obj;

    public XPointInfo getObj() {
        return obj;
    }
}
