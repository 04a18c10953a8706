/*
 * Stand-in for X5's web resource response: the framework's response seen through X5's type.
 */
package com.tencent.smtt.export.external.interfaces;

public class WebResourceResponse {
    private final android.webkit.WebResourceResponse response;

    public WebResourceResponse(android.webkit.WebResourceResponse response) {
        this.response = response;
    }

    public String getEncoding() {
        return response.getEncoding();
    }
}
