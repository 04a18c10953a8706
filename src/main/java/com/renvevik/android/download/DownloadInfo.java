/*
 * Row model for the book_download table, mapped by xUtils column annotations: each field is one
 * column, the accessors are plain, and state is kept as a DownloadState that starts at STOPPED. A
 * unique index over url plus fileSavePath is created with the table, and identity in equals and
 * hashCode rests on the id column alone.
 */
package com.renvevik.android.download;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * Persisted state of a single book download.
 */
@Table(name = "book_download", onCreated = "CREATE UNIQUE INDEX index_name ON book_download(url,fileSavePath)")
public class DownloadInfo {
    /**
     * Primary key. Since equals and hashCode use only this value, two unsaved instances that still
     * hold the default 0 compare equal whatever their other fields.
     */
    @Column(name = "id", isId = true)
    private long downloadId;

    @Column(name = "decompressionPath")
    private String decompressionPath;

    @Column(name = "url")
    private String url;

    @Column(name = "imgUrl")
    private String imgUrl;
    @Column(name = "bookName")
    private String bookName;
    @Column(name = "fileSavePath")
    private String fileSavePath;
    @Column(name = "progress")
    private int progress;
    @Column(name = "fileLength")
    private long fileLength;
    @Column(name = "autoResume")
    private boolean autoResume;
    @Column(name = "autoRename")
    private boolean autoRename;
    @Column(name = "book_type")
    private int bookType;
    /**
     * Initialised to STOPPED so a freshly built record has a defined state before any setter runs.
     */
    @Column(name = "state")
    private DownloadState state = DownloadState.STOPPED;


    public String getDecompressionPath() {
        return decompressionPath;
    }

    public void setDecompressionPath(String decompressionPath) {
        this.decompressionPath = decompressionPath;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public int getBookType() {
        return bookType;
    }

    public void setBookType(int bookType) {
        this.bookType = bookType;
    }

    public long getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }

    public DownloadState getState() {
        return state;
    }

    public void setState(DownloadState state) {
        this.state = state;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileSavePath() {
        return fileSavePath;
    }

    public void setFileSavePath(String fileSavePath) {
        this.fileSavePath = fileSavePath;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public boolean isAutoResume() {
        return autoResume;
    }

    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    public boolean isAutoRename() {
        return autoRename;
    }

    public void setAutoRename(boolean autoRename) {
        this.autoRename = autoRename;
    }


    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof DownloadInfo)) {
            return false;
        }
        DownloadInfo other = (DownloadInfo) obj;
        // Only the id is compared; url, path and state are ignored, so two snapshots of one row
        // with different progress are equal.
        return downloadId == other.downloadId;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XORing its high and low halves, the same result as
        // Long.hashCode; for example, id 5 gives 5 and id 2^32 gives 1.
        return (int) (downloadId ^ (downloadId >>> 32));
    }

    @Override
    public String toString() {
        // Lists every field, with decompressionPath labelled dePath.
        return "DownloadInfo{" +
                "id=" + downloadId +
                ", dePath='" + decompressionPath + '\'' +
                ", state=" + state +
                ", url='" + url + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", bookName='" + bookName + '\'' +
                ", fileSavePath='" + fileSavePath + '\'' +
                ", progress=" + progress +
                ", fileLength=" + fileLength +
                ", autoResume=" + autoResume +
                ", autoRename=" + autoRename +
                ", bookType=" + bookType +
                '}';
    }
}
