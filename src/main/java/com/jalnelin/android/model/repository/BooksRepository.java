/*
 * Contract for storing books and reading them back by id, alone or in sets, plus a count of one
 * book's habits and a per-book interest value.
 */
package com.jalnelin.android.model.repository;

import androidx.annotation.Nullable;

import com.jalnelin.android.model.book.Book;
import com.jalnelin.android.model.book.BookInteresting;

import java.util.Set;

/**
 * The downloaded books that are not pathways.
 */
public interface BooksRepository {

    long countAllBookHabits(long bookId);

    void deleteBookById(Long id);

    Set<Book> getAllBooks();

    Set<Long> getAllBooksIds();

    /**
     * The annotation allows null, so callers must handle an id with no stored book.
     */
    @Nullable
    Book getBookById(long bookId);

    BookInteresting getBookInteresting(long bookId);

    Set<Book> getBooksById(Set<Long> ids);

    void saveBooks(Set<Book> books);

    void update(Book book);
}
