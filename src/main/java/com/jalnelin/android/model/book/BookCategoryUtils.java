/*
 * Builds ordered sets of book categories from the repositories. One method ranks categories by an
 * interest score that mixes the user's chosen categories with the habit counts of their books. The
 * other keeps only non-special categories.
 */
package com.jalnelin.android.model.book;

import android.content.Context;

import com.jalnelin.android.model.event.EventLogger;
import com.jalnelin.android.model.repository.BooksRepository;
import com.jalnelin.android.repository.RepositoryFactory;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class BookCategoryUtils {
    public static Set<BookCategory> getCategoriesByInteresting(Context context) {
        BooksRepository booksRepository = RepositoryFactory.getBooksRepository(context);
        Set<String> chosenCategories = RepositoryFactory.getUserRepository(context).getChosenCategories();
        // The chosen set is copied into a list so a position can be read; the list's order is
        // whatever order the set iterates in.
        List<String> chosenCategoriesList = new ArrayList<>(chosenCategories);
        Set<BookCategory> categories = RepositoryFactory.getBookCategoriesRepository(context).loadAll();
        Set<BookCategory> result = new LinkedHashSet<>();

        if (categories != null) {
            Set<BookCategoryInteresting> bookCategoryInteresting = new TreeSet<>();
            for (BookCategory bc : categories) {
                if (bc.getKey().equals("your_books")) {
                    continue;
                }
                // The score starts at 1, gains more the earlier the key appears in the chosen
                // list, and for non-special categories gains each book's habit count. Example:
                // with chosen list [a, b, c], category b at index 1 gets 1 + (3 - 1) = 3; with
                // books of 2 and 4 habits it reaches 9.
                int interesting = 1;
                int index = chosenCategoriesList.indexOf(bc.getKey());
                if (index != -1) {
                    interesting += (chosenCategoriesList.size() - index);
                }
                if (!bc.isSpecial()) {
                    for (long bookId : bc.getBookIds()) {
                        try {
                            interesting += booksRepository.getBookInteresting(bookId).getNumberOfHabits();
                        } catch (Exception e) {
                            EventLogger.logError(e);
                            EventLogger.debugErrorLog("bookId: " + bookId);
                        }
                    }
                }
                bookCategoryInteresting.add(new BookCategoryInteresting(bc, interesting));
            }
            // The TreeSet already holds the highest score first, and the LinkedHashSet keeps that
            // order while holding plain categories.
            for (BookCategoryInteresting bci : bookCategoryInteresting) {
                result.add(bci.getBookCategory());
            }
        }

        return result;
    }

    public static Set<BookCategory> getNonSpecialCategories(Context context) {
        Set<BookCategory> categories = RepositoryFactory.getBookCategoriesRepository(context)
                .loadAll();
        Set<BookCategory> result = new LinkedHashSet<>();
        for (BookCategory b : categories) {
            if (!b.isSpecial()) {
                result.add(b);
            }
        }
        return result;
    }
}
