/*
 * Builds the SQL pieces used to read, count and delete rows of the user_habit table. A caller gets
 * a Builder from newQuery(), switches on filters such as parent books, habit ids, progress state
 * or a struggle threshold, and takes the configured object with get(). getSelection() then joins
 * every active filter with AND. Literal values go inline in the SQL, while each set member is
 * added as a string argument. sort() and columns() supply the ordering and the projection.
 */
package com.jalnelin.android.repository;

import android.text.TextUtils;

import com.jalnelin.android.model.time.Time;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Each flag or set is a separate filter. An unset one adds nothing to the WHERE clause, and with
 * none set getSelection() returns null.
 */
class UserHabitSpecification extends AbstractQuerySpecification {

    private boolean createdBeforeToday;
    private boolean completed;
    private boolean inProgress;

    /**
     * An empty set means no filter. The setters replace both sets wholesale rather than merging
     * into them.
     */
    private Set<Long> booksIds = new HashSet<>();
    private Set<Long> idsIn = new HashSet<>();

    private String sortBy;
    /**
     * Boxed so that null can mean no threshold, which is different from a threshold of 0.
     */
    private Long struggleGraterThan;

    private UserHabitSpecification() {
    }

    /**
     * Counts unique habit ids rather than rows, so two rows with one habit_id count once.
     */
    static String allHabitsRawQuery() {
        return "select distinct habit_id from user_habit;";
    }

    private void completed() {
        this.completed = true;
    }

    private String getFromBooksSubQuery() {
        StringBuilder subQuery = new StringBuilder();
        subQuery.append("habit_id IN (SELECT _id FROM habit WHERE book_id IN (");
        // One "?" per book id, e.g. ids {3, 7} give "book_id IN (?,?)". getSelection() adds the
        // matching values to args.
        subQuery.append(TextUtils.join(",", Collections.nCopies(booksIds.size(), "?")));
        subQuery.append("))");
        return subQuery.toString();
    }

    private void inProgress() {
        this.inProgress = true;
    }

    static Builder newQuery() {
        return new Builder(new UserHabitSpecification());
    }

    private void setBooksIds(Set<Long> booksIds) {
        this.booksIds = booksIds;
    }

    private void setCreatedBeforeToday() {
        this.createdBeforeToday = true;
    }

    private void setIdIn(Set<Long> idsIn) {
        this.idsIn = idsIn;
    }

    /**
     * The column name is concatenated into the SQL as is, e.g. "create_time" becomes "create_time
     * DESC".
     */
    private void sortDescBy(String columnName) {
        this.sortBy = columnName + " DESC";
    }

    private void struggleGraterThan(long time) {
        this.struggleGraterThan = time;
    }

    @Override
    public String[] columns() {
        return UserHabitContract.FeedEntry.ALL_COLUMNS;
    }

    @Override
    public String getSelection() {
        // Placeholder order must match argument order: book ids are appended first, then habit
        // ids, and each loop walks the same set that sized its "?" list. With parentBooks({3}) and
        // inProgress() the result is "habit_id IN (SELECT _id FROM habit WHERE book_id IN (?)) AND
        // progress<100 AND progress_float<100" with args ["3"].
        String selection = null;
        if (!booksIds.isEmpty()) {
            selection = getFromBooksSubQuery();
            for (Long id : booksIds) {
                this.args.add(id.toString());
            }
        }
        // The cutoff is computed when getSelection() is called, not when the filter was set.
        if (createdBeforeToday) {
            selection = (selection != null ? selection + " AND " : "") + "create_time<" + Time.startOfTodayMillis();
        }
        // Setting both inProgress and completed matches no rows, since the two conditions exclude
        // each other.
        if (inProgress) {
            selection = (selection != null ? selection + " AND " : "") + "progress<100 AND progress_float<100";
        }
        if (completed) {
            selection = (selection != null ? selection + " AND " : "") + "(progress=100 OR progress_float=100)";
        }
        if (!idsIn.isEmpty()) {
            selection = (selection != null ? selection + " AND " : "") + "habit_id IN (" + TextUtils.join(",", Collections.nCopies(idsIn.size(), "?")) + ")";
            for (Long id : idsIn) {
                this.args.add(id.toString());
            }
        }
        if (struggleGraterThan != null) {
            selection = (selection != null ? selection + " AND " : "") + "skip_struggle_time>" + struggleGraterThan;
        }
        return selection;
    }

    @Override
    public String getTableName() {
        return "user_habit";
    }

    @Override
    public String selectQuery() {
        return "user_habit";
    }

    @Override
    public String sort() {
        // Oldest first unless sortDesc was used.
        return sortBy == null ? "create_time ASC" : sortBy;
    }

    /**
     * Wraps a single specification and changes it in place. get() returns that same instance, so
     * builder calls made afterwards still change it.
     */
    static class Builder {

        private UserHabitSpecification userHabitSpecification;

        Builder(UserHabitSpecification userHabitSpecification) {
            this.userHabitSpecification = userHabitSpecification;
        }

        Builder completed() {
            userHabitSpecification.completed();
            return this;
        }

        Builder createdBeforeToday() {
            userHabitSpecification.setCreatedBeforeToday();
            return this;
        }

        public UserHabitSpecification get() {
            return userHabitSpecification;
        }

        Builder idIn(Set<Long> idsIn) {
            userHabitSpecification.setIdIn(idsIn);
            return this;
        }

        Builder inProgress() {
            userHabitSpecification.inProgress();
            return this;
        }

        /**
         * Stored through the superclass setter.
         */
        public Builder limit(int limit) {
            userHabitSpecification.setLimit(limit);
            return this;
        }

        Builder parentBooks(Set<Long> booksIds) {
            userHabitSpecification.setBooksIds(booksIds);
            return this;
        }

        Builder sortDesc(String columnName) {
            userHabitSpecification.sortDescBy(columnName);
            return this;
        }

        Builder struggleGraterThan(long time) {
            userHabitSpecification.struggleGraterThan(time);
            return this;
        }
    }
}
