/*
 * A process-wide singleton that keeps every download as a DownloadInfo row in an xUtils database
 * and mirrors the rows in an in-memory list loaded at construction. startDownload finds or creates
 * the row, then runs an xUtils file GET. Its callback saves each state and progress change to the
 * row and forwards the event to whichever callback is registered for that info at the time.
 * running holds the cancel handle while a request is in flight, so a second start only
 * re-registers the callback. stopDownload cancels through that handle, and removeDownload also
 * deletes the row and the files.
 */
package com.renvevik.android.download;

import android.content.Context;
import android.view.View;

import com.renvevik.android.utils.ZipUtils;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.db.converter.ColumnConverterFactory;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's downloads: kept in the database, each one run by xUtils and reported to its callback.
 */
public final class DownloadManager {
    /**
     * Created on first use inside the synchronized getInstance.
     */
    private static DownloadManager instance;
    private final DbManager db;
    /**
     * The mirror of the table. getDownloadList hands out this same list.
     */
    private final List<DownloadInfo> downloadInfoList = new ArrayList<>();
    /**
     * Holds each request's cancel handle from its start until onFinished.
     */
    private final Map<DownloadInfo, Callback.Cancelable> running = new HashMap<>();
    /** Who hears each download: the screen that asked for it last, so a running one is handed on. */
    private final Map<DownloadInfo, DownloadCallback> listeners = new HashMap<>();

    private DownloadManager() {
        // The converter is registered before the database is read, so DownloadState columns can be
        // loaded by findAll.
        ColumnConverterFactory.registerColumnConverter(DownloadState.class, new DownloadStateConverter());
        DbManager opened = null;
        try {
            opened = x.getDb(new DbManager.DaoConfig().setDbName("book_download").setDbVersion(1));
            List<DownloadInfo> saved = opened.selector(DownloadInfo.class).findAll();
            // findAll can return null for an empty table, so it is guarded. If opening or reading
            // throws, the list starts empty.
            if (saved != null) downloadInfoList.addAll(saved);
        } catch (DbException e) {
            e.printStackTrace();
        }
        db = opened;
    }

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public List<DownloadInfo> getDownloadList() {
        return downloadInfoList;
    }

    /** The download of that name, or null. */
    public DownloadInfo getDownloadInfo(String bookName) {
        for (DownloadInfo info : downloadInfoList) {
            // Returns the first match; a null name matches nothing.
            if (bookName != null && bookName.equals(info.getBookName())) return info;
        }
        return null;
    }

    public void addDownload(DownloadInfo info) {
        try {
            // The info joins the list only if the save succeeded.
            db.saveBindingId(info);
            downloadInfoList.add(info);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void startDownload(String url, String imgUrl, String savePath, String bookName, boolean autoResume,
                              boolean autoRename, DownloadCallback callback, int bookType) throws DbException {
        // The book name identifies a download. For an existing entry, the url, path and flag
        // arguments are ignored.
        DownloadInfo info = getDownloadInfo(bookName);
        if (info == null) {
            info = new DownloadInfo();
            info.setUrl(url);
            info.setImgUrl(imgUrl);
            info.setFileSavePath(savePath);
            info.setBookName(bookName);
            info.setAutoResume(autoResume);
            info.setAutoRename(autoRename);
            info.setBookType(bookType);
            // New entries start STOPPED and are saved before the request starts.
            info.setState(DownloadState.STOPPED);
            db.saveBindingId(info);
            downloadInfoList.add(info);
        }
        callback.update(info);
        startDownload(info, callback);
    }

    public void startDownload(final DownloadInfo info, DownloadCallback callback) {
        // Registered before the running check, so the latest caller receives events even for a
        // download already in flight.
        listeners.put(info, callback);
        // Already running: no second request is made, and the caller just sees the current state.
        if (running.containsKey(info)) {
            callback.update(info);
            return;
        }
        RequestParams params = new RequestParams(info.getUrl());
        params.setAutoResume(info.isAutoResume());
        params.setAutoRename(info.isAutoRename());
        params.setSaveFilePath(info.getFileSavePath());
        params.setCancelFast(true);
        callback.update(info);
        update(info, DownloadState.WAITING);
        running.put(info, x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {
                update(info, DownloadState.WAITING);
                listeners.get(info).onWaiting();
            }

            @Override
            public void onStarted() {
                update(info, DownloadState.STARTED);
                listeners.get(info).onStarted();
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Events with isDownloading false are skipped, so only download progress counts.
                if (!isDownloading) return;
                info.setFileLength(total);
                // Example: current 250 of total 1000 gives 25. A total of 0 or less gives 0. The
                // product is computed in long, so it can't overflow before the division.
                info.setProgress(total > 0 ? (int) (current * 100 / total) : 0);
                update(info, DownloadState.STARTED);
                listeners.get(info).onLoading(total, current);
            }

            @Override
            public void onSuccess(File result) {
                info.setProgress(100);
                update(info, DownloadState.FINISHED);
                listeners.get(info).onSuccess(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                update(info, DownloadState.ERROR);
                listeners.get(info).onError(ex, isOnCallback);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                update(info, DownloadState.STOPPED);
                listeners.get(info).onCancelled(cex);
            }

            @Override
            public void onFinished() {
                // Removed after every outcome, so a later start issues a new request.
                running.remove(info);
            }
        }));
    }

    /**
     * Downloads a book again whose files are gone and unpacks it into its "_suny100" folder, like
     * any other download, telling the user when it is done.
     */
    public void download(Context context, DownloadManager manager, final DownloadInfo info) {
        // The toast callback is built on a throwaway View for the context. The unzip runs before
        // super.onSuccess, so the user is told only after unpacking. An unzip failure is printed,
        // and success is still reported.
        manager.startDownload(info, new ToastDownloadCallback(new View(context), info) {
            @Override
            public void onSuccess(File file) {
                try {
                    ZipUtils.unzipFile(file, info.getFileSavePath() + "_suny100");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                super.onSuccess(file);
            }
        });
    }

    /** The download with that id, or null. */
    public DownloadInfo getDownloadInfo(long id) {
        for (DownloadInfo info : downloadInfoList) {
            // Matches the id set when the row was saved.
            if (info.getDownloadId() == id) return info;
        }
        return null;
    }

    /** Stops a download and forgets it: its record, its file and its unpacked folder. */
    public void removeDownload(DownloadInfo info) throws DbException {
        // The request is cancelled before the row and files are deleted.
        stopDownload(info);
        db.delete(info);
        downloadInfoList.remove(info);
        deleteAll(new File(info.getFileSavePath()));
        deleteAll(new File(info.getFileSavePath() + "_suny100"));
    }

    /**
     * Deletes depth-first, children before their parent, since a folder must be empty to delete.
     * listFiles is null for a plain or missing file, which is then just deleted.
     */
    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteAll(child);
        }
        file.delete();
    }

    public void stopDownload(DownloadInfo info) {
        // remove returns null when nothing is running; the state is still set to STOPPED and
        // saved.
        Callback.Cancelable task = running.remove(info);
        if (task != null) task.cancel();
        update(info, DownloadState.STOPPED);
    }

    /**
     * Saves at once. A database failure is printed, and the in-memory state stays changed.
     */
    private void update(DownloadInfo info, DownloadState state) {
        info.setState(state);
        try {
            db.update(info);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
