/*
 * Pairs a book with its number of habits and orders books by that count; importance decides the
 * order among books that have no habits.
 */
package com.jalnelin.android.model.book;

import androidx.annotation.NonNull;

public class BookInteresting implements Comparable<BookInteresting> {

    private Book book;
    private int numberOfHabits;

    BookInteresting(Book book, int numberOfHabits) {
        this.book = book;
        this.numberOfHabits = numberOfHabits;
    }

    @Override
    public int compareTo(@NonNull BookInteresting other) {
        // Books with habits come before books with none, and among those, more habits sort first:
        // 5 against 3 gives 3 - 5 = -2. When both have zero habits, lower importance comes first.
        // A tie becomes 1, so a sorted set keeps both entries.
        int result;
        if (other.numberOfHabits == 0 || this.numberOfHabits == 0) {
            if (this.numberOfHabits > 0) {
                result = -1;
            } else if (this.numberOfHabits == 0 && other.numberOfHabits > 0) {
                result = 1;
            } else {
                result = getBook().getImportance() -  other.getBook().getImportance();
            }
        } else {
            result = other.numberOfHabits - this.numberOfHabits;
        }
        if (result == 0) result = 1;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        BookInteresting that = (BookInteresting) obj;

        // Equality and hash follow the Book, which keeps Object identity, so only the same Book
        // instance matches.
        return book.equals(that.book);
    }

    public Book getBook() {
        return book;
    }

    public int getNumberOfHabits() {
        return numberOfHabits;
    }

    @Override
    public int hashCode() {
        return book.hashCode();
    }
}
