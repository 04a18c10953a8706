/*
 * A read-only value object for one news article: id, title, summary, picture path, view count and
 * creation time. It has getters and no setters, so its values come only from whatever fills the
 * fields directly.
 */
package com.renvevik.android.entry;

/**
 * One news article of the list.
 */
public class Article {
    private int articleId;
    private String title;
    private String summary;
    private String picture;
    private int viewCount;
    /**
     * Kept as the text received, not parsed into a time.
     */
    private String createTime;

    public int getArticleId() {
        return articleId;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getPicture() {
        return picture;
    }

    public int getViewCount() {
        return viewCount;
    }

    public String getCreateTime() {
        return createTime;
    }
}
