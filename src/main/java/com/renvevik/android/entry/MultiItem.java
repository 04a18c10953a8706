/*
 * Maps one note on a book page to a row of the multi_item table through xUtils' database
 * annotations. Each row ties the note to a book, chapter and page, places it at x and y, and
 * stores its kind as a type code with its text as content.
 */
package com.renvevik.android.entry;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A note the user put on a book page: text, video, audio, image, link or file, at a place on the
 * page.
 */
@Table(name = "multi_item")
public class MultiItem {
    /**
     * autoGen leaves the key to the database, so the full constructor does not set it.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "book_id")
    private int bookId;
    @Column(name = "chapter")
    private int chapter;
    @Column(name = "page")
    private int page;
    @Column(name = "x")
    private int x;
    @Column(name = "y")
    private int y;
    @Column(name = "type")
    private int type;
    @Column(name = "content")
    private String content;

    /**
     * The no-argument constructor lets the database layer build an instance when it reads rows.
     */
    public MultiItem() {
    }

    public MultiItem(int bookId, int chapter, int page, int x, int y, int type, String content) {
        this.bookId = bookId;
        this.chapter = chapter;
        this.page = page;
        this.x = x;
        this.y = y;
        this.type = type;
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public int getX() {
        return x;
    }

    /**
     * x and y are the only settable fields, so a note can be moved on its page while everything
     * else stays as created.
     */
    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    @Override
    public String toString() {
        return "MultiItem{id=" + id + ", book=" + bookId + ", page=" + page + ", type=" + type + ", x=" + x + ", y=" + y
                + ", content=" + content + "}";
    }
}
