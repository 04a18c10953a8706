package com.renvevik.android.entry;

import java.util.List;

/**
 * A page of the news list, with the address its pictures are relative to.
 */
public class ArticleBase extends ErrorCode {
    /**
     * The base for the articles' picture paths. Nothing here sets these fields.
     */
    private String imgBase;
    private List<Article> articleList;

    public String getImgBase() {
        return imgBase;
    }

    public List<Article> getArticleList() {
        return articleList;
    }
}
