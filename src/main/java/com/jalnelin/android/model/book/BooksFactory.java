/*
 * Construction point for the book model objects. Each method forwards its arguments unchanged to a
 * constructor, except two: createBookProgress first gathers counts from two repositories, and the
 * short createBook fills defaults. getBooks is how code outside this package obtains a Books,
 * whose constructor is package-private.
 */
package com.jalnelin.android.model.book;

import androidx.annotation.Nullable;

import com.jalnelin.android.model.habit.UserHabit;
import com.jalnelin.android.model.repository.BooksRepository;
import com.jalnelin.android.model.repository.UserRepository;

import java.util.List;
import java.util.Set;

import org.json.JSONArray;

public class BooksFactory {

    /**
     * Passes every argument straight through in the same order; the nullability of category and
     * fullCover is only marked, not checked.
     */
    public static Book createBook(Long id, String title, String author, @Nullable String category,
                                  String banner, @Nullable String fullCover, boolean isActive, String introduction,
                                  String amazonUrl, int importance, String topCover, Long usersPractising, boolean isPath,
                                  JSONArray skills, Float rating) {
        return new Book(id, title, author, category, banner, fullCover, isActive, introduction, amazonUrl, importance,
                topCover, usersPractising, isPath, skills, rating);
    }

    /**
     * Gives a book with no id, active, not a path, zero users practising and importance 0. Only
     * title, author and topCover come from the caller.
     */
    public static Book createBook(String title, String author, String topCover) {
        return new Book(null, title, author, null, null,
                null, true, null,
                null, 0, topCover, 0L,
                false, null, null);
    }

    /**
     * Collects the user's habits for the book, the total number of habits the book holds and how
     * many of them the user completed, and wraps them in a BookProgress. The total comes back as a
     * long and is narrowed to int.
     */
    public static BookProgress createBookProgress(UserRepository userRepository, BooksRepository booksRepository, long bookId) {
        Set<UserHabit> userHabits = userRepository.getUserHabitsFromBook(bookId);
        int habitCount = (int) booksRepository.countAllBookHabits(bookId);
        int completedHabits = userRepository.countCompletedHabitsFromBook(bookId);
        return new BookProgress(habitCount, completedHabits, userHabits);
    }

    public static BookCategory createBookCategory(List<Long> bookIds, String name, String key,
                                                  boolean isSpecial, String icon, int importance) {
        return new BookCategory(bookIds, name, key, isSpecial, icon, importance);
    }

    public static BookInteresting createBookInteresting(Book book, int numberOfHabits) {
        return new BookInteresting(book, numberOfHabits);
    }

    public static BookChapters createBookChapters(long bookId, List<BookChaptersEntry> chaptersEntries) {
        return new BookChapters(bookId, chaptersEntries);
    }

    public static BookChaptersEntry createBookChaptersEntry(Long id, String title, String content, List<Long> habits) {
        return new BookChaptersEntry(id, title, content, habits);
    }

    /**
     * Each call builds a new Books around the given repository; nothing is cached.
     */
    public static Books getBooks(BooksRepository booksRepository) {
        return new Books(booksRepository);
    }
}
