/*
 * Supplies a set of books; implementations decide where they come from.
 */
package com.jalnelin.android.model.book;

import java.util.Set;

public interface BooksProvider {
    Set<Book> getBooks();
}
