/*
 * Pairs a book category with an interest score so categories can be sorted, highest score first.
 */
package com.jalnelin.android.model.book;

import androidx.annotation.NonNull;

public class BookCategoryInteresting implements Comparable<BookCategoryInteresting> {

    private BookCategory bookCategory;
    private Integer interesting;

    BookCategoryInteresting(BookCategory bookCategory, Integer interesting) {
        this.bookCategory = bookCategory;
        this.interesting = interesting;
    }

    /**
     * Descending by score: 5 against 3 gives -1, so 5 sorts first. Ties return 1 rather than 0, so
     * a TreeSet keeps both tied entries and places the one added later after the earlier one.
     */
    @Override
    public int compareTo(@NonNull BookCategoryInteresting bookCategoryInteresting) {
        if (this.getInteresting() > bookCategoryInteresting.getInteresting()) {
            return -1;
        } else if (this.getInteresting() < bookCategoryInteresting.getInteresting()) {
            return 1;
        }
        return 1;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (!(o instanceof BookCategoryInteresting)) {
            return false;
        }
        BookCategoryInteresting bookCategoryInteresting = (BookCategoryInteresting) o;
        // Equality follows the wrapped category, which compares by key; the score is ignored.
        return bookCategory.equals(bookCategoryInteresting.getBookCategory());
    }

    public BookCategory getBookCategory() {
        return bookCategory;
    }

    public int getInteresting() {
        return interesting;
    }
}
