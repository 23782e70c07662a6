/*
 * Describes a query on completed_habit rows, built either through the Builder's habit-id filter or
 * through allFromBook's book filter. getSelection turns whichever filters are set into a WHERE
 * clause with ? placeholders, and pushes their values into the inherited args in the same order.
 * When both filters are set, the second is joined to the first through
 * addAndIfNullElseEmptyString.
 */
package com.jalnelin.android.repository;

import android.text.TextUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Query rules for completed_habit rows. With no filter set every row matches.
 */
class CompletedHabitSpecification extends AbstractQuerySpecification {

    /**
     * Empty means no habit-id filter. habitIdsIn replaces this set with the caller's own set.
     */
    private Set<Long> habitIds = new HashSet<>();
    private Long bookId;

    private CompletedHabitSpecification() {
    }

    /**
     * The completed habits whose habit belongs to the book.
     */
    static AbstractQuerySpecification allFromBook(long bookId) {
        CompletedHabitSpecification specification = new CompletedHabitSpecification();
        specification.bookId = bookId;
        return specification;
    }

    static Builder newQuery() {
        return new Builder();
    }

    @Override
    public String[] columns() {
        return new String[]{"habit_id", "timestamp"};
    }

    @Override
    public String getSelection() {
        String selection = null;
        if (!habitIds.isEmpty()) {
            // One placeholder is added per id, so the count always matches the values pushed
            // below. Example: ids {3, 7} give "habit_id IN (?,?)" with args "3" and "7".
            selection = "habit_id IN (" + TextUtils.join(",", Collections.nCopies(habitIds.size(), "?")) + ")";
            for (Long id : habitIds) {
                args.add(id.toString());
            }
        }
        if (bookId != null) {
            // Matches rows through a subquery on habit, so a completed row counts when its habit's
            // book_id equals the book.
            selection = addAndIfNullElseEmptyString(selection) + "habit_id IN (SELECT _id FROM habit WHERE book_id=?)";
            args.add(bookId.toString());
        }
        return selection;
    }

    @Override
    public String getTableName() {
        return "completed_habit";
    }

    @Override
    public String selectQuery() {
        return "completed_habit";
    }

    @Override
    public String sort() {
        return null;
    }

    static class Builder {

        /**
         * Each Builder owns one specification, and get returns that same instance on every call.
         */
        private CompletedHabitSpecification completedHabitSpecification = new CompletedHabitSpecification();

        CompletedHabitSpecification get() {
            return completedHabitSpecification;
        }

        Builder habitIdsIn(Set<Long> habitIds) {
            completedHabitSpecification.habitIds = habitIds;
            return this;
        }
    }
}
