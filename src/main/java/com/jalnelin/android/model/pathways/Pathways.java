/*
 * Wraps the book DAO. Its one write, a replace-all, runs in the background through
 * PathwayFactory.inBackground, while callers read through the exposed DAO directly.
 */
package com.jalnelin.android.model.pathways;

import androidx.annotation.NonNull;

import com.jalnelin.android.database.BookDao;
import com.jalnelin.android.database.Book;

import java.util.List;

public class Pathways {
    private BookDao bookDao;

    Pathways(BookDao bookDao) {
        this.bookDao = bookDao;
    }

    /**
     * Replaces all rows: deleteAll, then one insert per element, in one background action.
     */
    public void changeCurrentBooks(@NonNull final List<Book> list) {
        // The call returns at once, before the delete or any insert has run. An empty list leaves
        // the table empty.
        PathwayFactory.inBackground("Pathways.changeCurrentBooks", () -> {
            bookDao.deleteAll();
            for (Book e : list) {
                bookDao.insertAll(e);
            }
        });
    }

    public BookDao getBookDao() {
        return bookDao;
    }
}
