package com.renvevik.android.entry;

import java.io.Serializable;

/**
 * Every server reply carries these two fields: 0 is success, 10 an expired session, any other
 * code comes with errorInfo to show.
 */
public class ErrorCode implements Serializable {
    /**
     * Defaults to 0, so an object whose code is never set reads as success.
     */
    private int errorCode;
    private String errorInfo;

    public ErrorCode() {
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }
}
