/*
 * Wraps a ShowInfo list with two string prefixes, imageBase and userphotoBase, and extends
 * ErrorCode. setShowList stores the given list reference, so getShowList returns that same list,
 * or null before any set.
 */
package com.renvevik.android.entry;

import java.util.List;

/**
 * ClassName:RequestShowBase
 */
public class RequestShowBase extends ErrorCode {
    /**
     * 秀秀列表
     */
    private List<ShowInfo> showList;
    /**
     * 图片的统一前缀
     */
    private String imageBase;
    /**
     * 用户头像的统一前缀
     */
    private String userphotoBase;

    public String getUserphotoBase() {
        return userphotoBase;
    }

    public void setUserphotoBase(String userphotoBase) {
        this.userphotoBase = userphotoBase;
    }

    public String getImageBase() {
        return imageBase;
    }

    public void setImageBase(String imageBase) {
        this.imageBase = imageBase;
    }

    public List<ShowInfo> getShowList() {
        return showList;
    }

    public void setShowList(List<ShowInfo> showList) {
        this.showList = showList;
    }
}
