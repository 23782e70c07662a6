/*
 * Groups books by category in two ways. One looks up each category's book ids in the book
 * repository; the other reads the category field of books already loaded. Both build
 * LinkedHashMaps, so the result keeps the order in which categories are met.
 */
package com.jalnelin.android.model.book;

import android.content.Context;

import androidx.annotation.Nullable;

import com.jalnelin.android.model.repository.BooksRepository;
import com.jalnelin.android.repository.RepositoryFactory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BooksMapper {

    public Map<BookCategory, List<Book>> getBooksByCategories(Context context, Set<BookCategory> bookCategories) {
        Map<BookCategory, List<Book>> booksByCategory = new LinkedHashMap<>(bookCategories.size());
        BooksRepository booksRepository = RepositoryFactory.getBooksRepository(context);
        for (BookCategory bookCategory : bookCategories) {
            if (bookCategory == null)
                continue;
            // Copying the ids into a LinkedHashSet drops duplicates while keeping their order;
            // null categories are skipped above.
            Set<Book> books = booksRepository.getBooksById(new LinkedHashSet<>(bookCategory.getBookIds()));
            booksByCategory.put(bookCategory, new ArrayList<>(books));
        }
        return booksByCategory;
    }

    @Nullable
    public Map<String, List<Book>> groupBooksByCategory(Set<Book> currentBooks) {
        if (currentBooks.isEmpty())
            return null;
        // Only the first book is checked, so the whole set is treated as either all carrying
        // categories or none.
        if (currentBooks.iterator().next().getCategory() == null) {
            // Set does not contain a category -> don't group them
            return null;
        }

        Map<String, List<Book>> booksByCategory = new LinkedHashMap<>();
        for (Book book : currentBooks) {
            if (!booksByCategory.containsKey(book.getCategory())) {
                booksByCategory.put(book.getCategory(), new ArrayList<>());
            }
            booksByCategory.get(book.getCategory()).add(book);
        }

        return booksByCategory;
    }
}
