package com.renvevik.android.entry;

/**
 * A page of books, with the base of their cover paths.
 */
public class BookBase<T> extends ErrorCode {
    private String imageBase;
    /**
     * Typed by T. OnlineBookActivity reads it as List<BookInfo> through a TypeToken, because the
     * type argument is erased at runtime.
     */
    private T books;

    public String getImageBase() {
        return imageBase;
    }

    public T getBooks() {
        return books;
    }
}
