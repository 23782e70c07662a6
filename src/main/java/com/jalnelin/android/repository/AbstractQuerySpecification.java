package com.jalnelin.android.repository;

import java.util.ArrayList;
import java.util.List;

/**
 * A query on one table. Subclasses add their bind arguments to args while building the selection,
 * so args() is complete only after getSelection() has run.
 */
abstract class AbstractQuerySpecification {

    protected List<String> args = new ArrayList<>();
    private Integer limit;

    /**
     * Joins a further condition with AND: null gives "", "a=?" gives "a=? AND ".
     */
    protected String addAndIfNullElseEmptyString(String selection) {
        return selection == null ? "" : selection + " AND ";
    }

    public String[] args() {
        return args.toArray(new String[0]);
    }

    public abstract String[] columns();

    public abstract String getSelection();

    public abstract String getTableName();

    /**
     * Null means no limit.
     */
    public String limit() {
        return limit == null ? null : String.valueOf(limit);
    }

    public abstract String selectQuery();

    void setLimit(int limit) {
        this.limit = limit;
    }

    public abstract String sort();
}
