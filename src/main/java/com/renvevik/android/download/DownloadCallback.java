/*
 * Abstract listener for one download's lifecycle, tied to a view: the constructor stores the view
 * and its DownloadInfo, then has xUtils inject the subclass's view fields from that view.
 * Subclasses implement the six event hooks, and update swaps in a fresh DownloadInfo.
 */
package com.renvevik.android.download;

import android.view.View;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.x;

/**
 * Base class for download progress callbacks bound to a view.
 */
public abstract class DownloadCallback {
    public View view;
    public DownloadInfo downloadInfo;

    public DownloadCallback(View view, DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
        this.view =view;
        x.view().inject(this, view);
    }

    public final DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

    /**
     * Only replaces the reference; no hook is called.
     */
    public void update(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
    }

    public abstract void onStarted();

    public abstract void onWaiting();

    public abstract void onLoading(long total, long current);

    public abstract void onCancelled(Callback.CancelledException cex);

    public abstract void onSuccess(File file);

    public abstract void onError(Throwable ex, boolean isOnCallback);
}
