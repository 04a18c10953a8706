/*
 * Puts a local file into the object store's bucket under a given key and passes progress, success
 * and failure to an UploadListener. createTask builds the client connection, setUploadListener
 * picks the listener, and upload wires both into a put request. The progress and result callbacks
 * go through a handler bound to the main looper.
 */
package com.renvevik.android.ui;

import android.content.Context;
import android.os.Looper;

import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

/**
 * Uploads a picture to the object store under a key, telling its listener the progress and the
 * outcome on the main thread.
 */
public class ImageUploader {
    public static final String BUCKET = "suny100";
    private final UIHandler handler = new UIHandler(Looper.getMainLooper());
    private UploadListener listener;

    public static abstract class UploadListener {
        public void onStart() {
        }

        public void onProgress(int percent) {
        }

        public void onSuccess() {
        }

        public void onFailure() {
        }
    }

    public UploadTask createTask(Context context) {
        return new UploadTask(context);
    }

    public void setUploadListener(UploadListener listener) {
        this.listener = listener;
    }

    public void upload(UploadTask task, String key, String localPath) {
        // The listener is captured at the call, so a later setUploadListener does not redirect an
        // upload already under way; it has to be set before upload is called.
        final UploadListener target = listener;
        // A one-element array lets the progress callback hand the latest percent to the runnable
        // that reports it.
        final int[] percent = new int[1];
        PutObjectRequest put = new PutObjectRequest(BUCKET, key, localPath);
        put.setProgressCallback(new UIProgressCallback<PutObjectRequest>(handler) {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                // Percent is bytes sent times 100 over the total, with the total floored at 1 so a
                // zero total cannot divide by zero; 512 of 2048 bytes gives 25.
                percent[0] = (int) (currentSize * 100 / Math.max(totalSize, 1));
                super.onProgress(request, currentSize, totalSize);
            }
        }.addListener(new Runnable() {
            @Override
            public void run() {
                target.onProgress(percent[0]);
            }
        }));
        // onStart runs on the calling thread, before the put request is handed to the client.
        target.onStart();
        task.oss.asyncPutObject(put, new UICallback<PutObjectRequest, PutObjectResult>(handler).addListeners(new Runnable() {
            @Override
            public void run() {
                target.onSuccess();
            }
        }, new Runnable() {
            @Override
            public void run() {
                target.onFailure();
            }
        }));
    }
}
