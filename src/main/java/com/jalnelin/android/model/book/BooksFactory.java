package com.jalnelin.android.model.book;

import androidx.annotation.Nullable;

import com.jalnelin.android.model.habit.UserHabit;
import com.jalnelin.android.model.repository.BooksRepository;
import com.jalnelin.android.model.repository.UserRepository;

import java.util.List;
import java.util.Set;

import org.json.JSONArray;

/**
 * Static creation helpers for the book model objects.
 */
public class BooksFactory {

    public static Book createBook(Long id, String title, String introduction, @Nullable String author,
                                  String category, @Nullable String banner, boolean isActive, String topCover,
                                  String fullCover, int endIndex, String amazonUrl, Long usersPractising, boolean isPath,
                                  JSONArray skills, Float skillStarsToUnlock) {
        return new Book(id, title, introduction, author, category, banner, isActive, topCover, fullCover, endIndex,
                amazonUrl, usersPractising, isPath, skills, skillStarsToUnlock);
    }

    /**
     * Gives a book with no id, active, not a path, zero users practising and endIndex 0. Only
     * title, introduction and amazonUrl come from the caller.
     */
    public static Book createBook(String title, String introduction, String amazonUrl) {
        return new Book(null, title, introduction, null, null,
                null, true, null,
                null, 0, amazonUrl, 0L,
                false, null, null);
    }

    /**
     * Combines the user's habits from the book, the book's total habit count and the number
     * completed. The total is cast from long to int.
     */
    public static BookProgress createBookProgress(UserRepository userRepository, BooksRepository booksRepository, long bookId) {
        Set<UserHabit> userHabits = userRepository.getUserHabitsFromBook(bookId);
        int habitCount = (int) booksRepository.countAllBookHabits(bookId);
        int completedHabits = userRepository.countCompletedHabitsFromBook(bookId);
        return new BookProgress(habitCount, completedHabits, userHabits);
    }

    public static BookCategory createBookCategory(List<Long> bookIds, String title, String description,
                                                  boolean isActive, String banner, int endIndex) {
        return new BookCategory(bookIds, title, description, isActive, banner, endIndex);
    }

    public static BookInteresting createBookInteresting(Book book, int position) {
        return new BookInteresting(book, position);
    }

    public static BookChapters createBookChapters(long bookId, List<BookChaptersEntry> chaptersEntries) {
        return new BookChapters(bookId, chaptersEntries);
    }

    public static BookChaptersEntry createBookChaptersEntry(Long id, String header, String description, List<Long> habits) {
        return new BookChaptersEntry(id, header, description, habits);
    }

    /**
     * The Books constructor is package-private, so code outside the package gets an instance here.
     */
    public static Books getBooks(BooksRepository booksRepository) {
        return new Books(booksRepository);
    }
}
