/*
 * Holds a book's id together with its list of chapters; both are stored exactly as passed.
 */
package com.jalnelin.android.model.book;

import java.util.List;

public class BookChapters {
    private Long bookId;
    private List<BookChaptersEntry> chapters;

    public BookChapters(Long bookId, List<BookChaptersEntry> chapters){
        this.bookId = bookId;
        this.chapters = chapters;
    }

    public Long getBookId() {
        return bookId;
    }

    public List<BookChaptersEntry> getChapters() {
        return chapters;
    }
}
