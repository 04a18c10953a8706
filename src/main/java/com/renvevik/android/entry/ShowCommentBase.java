/*
 * Groups a ShowComment list with image and user-photo prefix strings and extends ErrorCode.
 * setCommentList stores the caller's list itself, so the getter returns that same list, or null
 * before it is set. Nothing here joins the prefixes onto the entries.
 */
package com.renvevik.android.entry;

import java.util.List;

/**
 * 秀秀评论的公共的信息，里面包含列表
 */
public class ShowCommentBase extends ErrorCode {
    /**
     * 评论列表
     */
    private List<ShowComment> commentList;
    /**
     * 图片地址的公共前缀
     */
    private String imageBase;
    /**
     * 头像地址的公共前缀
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

    public List<ShowComment> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<ShowComment> commentList) {
        this.commentList = commentList;
    }

}
