/*
 * Holds one file entry: an int ID, a file name, a file path and an HTML path, all set and read
 * through direct accessors with no checks. The two paths are independent strings, so nothing here
 * derives HTML_PATH from FILE_PATH or checks that either exists.
 */
package com.renvevik.android.entry;

/**
 * ClassName:SrcContent
 * Function: 微课文件的实体类
 */
public class SrcContent {
    /**
     * 文件ID
     */
    private int ID;
    /**
     * 文件名
     */
    private String FILE_NAME;
    /**
     * 文件路径
     */
    private String FILE_PATH;
    /**
     * html的路径
     */
    private String HTML_PATH;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getFILE_NAME() {
        return FILE_NAME;
    }

    public void setFILE_NAME(String FILE_NAME) {
        this.FILE_NAME = FILE_NAME;
    }

    public String getFILE_PATH() {
        return FILE_PATH;
    }

    public void setFILE_PATH(String FILE_PATH) {
        this.FILE_PATH = FILE_PATH;
    }

    public String getHTML_PATH() {
        return HTML_PATH;
    }

    public void setHTML_PATH(String HTML_PATH) {
        this.HTML_PATH = HTML_PATH;
    }
}
