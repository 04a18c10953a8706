/*
 * Stand-in for X5's WebSettings: the framework's settings of the web view underneath.
 */
package com.tencent.smtt.sdk;

public class WebSettings {
    public enum PluginState {ON, ON_DEMAND, OFF}

    private final android.webkit.WebSettings settings;

    WebSettings(android.webkit.WebSettings settings) {
        this.settings = settings;
    }

    /** The framework has no plugins any more. */
    public void setPluginState(PluginState state) {
    }

    public void setAllowFileAccess(boolean allow) {
        settings.setAllowFileAccess(allow);
    }

    public void setDefaultTextEncodingName(String encoding) {
        settings.setDefaultTextEncodingName(encoding);
    }

    public void setBuiltInZoomControls(boolean enabled) {
        settings.setBuiltInZoomControls(enabled);
    }

    public void setDisplayZoomControls(boolean enabled) {
        settings.setDisplayZoomControls(enabled);
    }

    public void setMinimumFontSize(int size) {
        settings.setMinimumFontSize(size);
    }

    public void setJavaScriptEnabled(boolean enabled) {
        settings.setJavaScriptEnabled(enabled);
    }
}
