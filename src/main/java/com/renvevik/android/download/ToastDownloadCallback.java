package com.renvevik.android.download;

import android.view.View;
import android.widget.Toast;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.x;

/**
 * Download callback that only reports success or failure with a toast.
 */
public class ToastDownloadCallback extends DownloadCallback {
    public ToastDownloadCallback(View view, DownloadInfo downloadInfo) {
        super(view, downloadInfo);
    }

    /**
     * Start, waiting, progress and cancellation show nothing; only success and failure produce a
     * toast.
     */
    @Override
    public void onStarted() {
    }

    @Override
    public void onWaiting() {
    }

    @Override
    public void onLoading(long total, long current) {
    }

    @Override
    public void onCancelled(Callback.CancelledException e) {
    }

    @Override
    public void onSuccess(File file) {
        // Uses the application context from x.app() rather than the bound view.
        Toast.makeText(x.app(), "下载完成", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        // Every failure gets the same message; ex and isOnCallback are ignored.
        Toast.makeText(x.app(), "下载失败", Toast.LENGTH_LONG).show();
    }
}
