/*
 * Builds the query parts for the daily-tip table, filtered by an optional id and limited by an
 * optional column list, for DBHelper to run. A Builder fills one instance through its setters, and
 * get hands back that same instance.
 */
package com.jalnelin.android.repository;

import com.google.common.base.Optional;
import com.jalnelin.android.repository.DailyTipContract.FeedEntry;

class DailyTipSpecification extends AbstractQuerySpecification {

    private Long id;
    private String columns[];

    private DailyTipSpecification() {
    }

    static Builder newQuery() {
        return new Builder();
    }

    @Override
    public String[] columns() {
        // With no column list set, this falls back to all four daily-tip columns.
        return Optional.fromNullable(columns).or(FeedEntry.ALL_COLUMNS);
    }

    @Override
    public String getSelection() {
        // With no id set, this returns null, which DBHelper treats as no filter, so the whole
        // table matches.
        String selection = null;

        if (id != null) {
            selection = FeedEntry._ID + "=?";
            // The bind value is added to args as a side effect here, which is why DBHelper calls
            // this before args().
            args.add(id.toString());
        }

        return selection;
    }

    @Override
    public String getTableName() {
        return FeedEntry.TABLE_NAME;
    }

    @Override
    public String selectQuery() {
        // DBHelper passes this as the table argument of query, so it must be a table name, not a
        // SELECT statement.
        return FeedEntry.TABLE_NAME;
    }

    public void setColumns(String[] columns) {
        this.columns = columns;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String sort() {
        // Results are ordered by importance ascending, whether or not an id filter is set.
        return FeedEntry.COLUMN_IMPORTANCE + " ASC";
    }

    static class Builder {

        private DailyTipSpecification dailyTipSpecification;

        private Builder() {
            dailyTipSpecification = new DailyTipSpecification();
        }

        public Builder columns(String[] columns) {
            dailyTipSpecification.setColumns(columns);
            return this;
        }

        /**
         * Returns the builder's single instance, so calling a setter after get still changes the
         * returned specification.
         */
        DailyTipSpecification get() {
            return dailyTipSpecification;
        }

        Builder id(Long id) {
            dailyTipSpecification.setId(id);
            return this;
        }

        Builder limit(int limit) {
            dailyTipSpecification.setLimit(limit);
            return this;
        }
    }
}
