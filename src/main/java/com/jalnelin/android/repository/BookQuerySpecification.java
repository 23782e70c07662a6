/*
 * Describes a book-table query: a Builder fills in the columns and the id filter, and a repository
 * then reads the table, selection, args, sort and limit from it. getSelection must run before
 * args() is read, because it is what fills the bind arguments.
 */
package com.jalnelin.android.repository;

import android.text.TextUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Query rules for the book table. An empty id set adds no filter, so every book matches. With no
 * columns set, all columns are read.
 */
class BookQuerySpecification extends AbstractQuerySpecification {

    private Set<Long> idsIn = new HashSet<>();
    private String[] columns;

    private BookQuerySpecification() {
    }

    /**
     * Each Builder wraps one new specification, and get returns that same object, so building
     * again from it changes the specification already handed out.
     */
    static Builder newQuery() {
        return new Builder();
    }

    @Override
    public String[] columns() {
        return columns;
    }

    @Override
    public String getSelection() {
        // Each call appends the ids to args again, so it must run once per query; a second call
        // would double the bind arguments.
        String selection = null;
        if (!idsIn.isEmpty()) {
            // For ids {4, 9} this gives "_id IN (?,?)" with args "4" and "9". The order of the
            // args follows the HashSet's iteration order, which always matches the placeholder
            // count.
            selection = "_id IN (" + TextUtils.join(",", Collections.nCopies(idsIn.size(), "?")) + ")";
            for (Long id : idsIn) {
                args.add(id.toString());
            }
        }
        return selection;
    }

    @Override
    public String getTableName() {
        return "book";
    }

    @Override
    public String selectQuery() {
        // Returns the bare table name, the same value as getTableName.
        return "book";
    }

    @Override
    public String sort() {
        return "importance ASC";
    }

    static class Builder {

        private BookQuerySpecification bookQuerySpecification = new BookQuerySpecification();

        Builder columns(String[] columns) {
            bookQuerySpecification.columns = columns;
            return this;
        }

        BookQuerySpecification get() {
            return bookQuerySpecification;
        }

        Builder idIn(Set<Long> ids) {
            // The set is stored as given, and a null set makes getSelection throw when it calls
            // isEmpty.
            bookQuerySpecification.idsIn = ids;
            return this;
        }
    }
}
