/*
 * Stand-in for X5's web resource request: the framework's request seen through X5's type.
 */
package com.tencent.smtt.export.external.interfaces;

import android.net.Uri;

public interface WebResourceRequest {
    Uri getUrl();

    boolean isForMainFrame();
}
