/*
 * Stand-in for X5's WebChromeClient: the callbacks the framework's chrome client passes on.
 */
package com.tencent.smtt.sdk;

public class WebChromeClient {

    public void onProgressChanged(WebView view, int newProgress) {
    }

    public void onReceivedTitle(WebView view, String title) {
    }
}
