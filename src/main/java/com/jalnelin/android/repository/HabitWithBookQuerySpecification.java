/*
 * Describes reads of habits joined with their book, so each row carries the habit columns aliased
 * by h plus the book's author, title and top_cover. A Builder from newQuery sets included ids,
 * excluded ids, book ids and a limit, and get then returns the spec. getSelection emits clauses in
 * the order include, exclude, books, and appends the matching values to the inherited args list in
 * that same order. Rows are sorted by habit importance, ascending.
 */
package com.jalnelin.android.repository;

import android.text.TextUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class HabitWithBookQuerySpecification extends AbstractQuerySpecification {

  private Set<Long> booksIds = new HashSet<>();
  private Set<Long> include = new HashSet<>();
  private Set<Long> exclude = new HashSet<>();

  private HabitWithBookQuerySpecification() {
  }

  /**
   * Stores the caller's set itself, not a copy; include and setBooksIds do the same.
   */
  private void exclude(Set<Long> exclude) {
    this.exclude = exclude;
  }

  private void include(Set<Long> include) {
    this.include = include;
  }

  static Builder newQuery() {
    return new Builder();
  }

  private void setBooksIds(Set<Long> booksIds) {
    this.booksIds = booksIds;
  }

  @Override
  public String[] columns() {
    // The list returned by getAllColumnsWithAlias must accept add, since the three book columns
    // are appended to it.
    List<String> allColumns = HabitContract.getAllColumnsWithAlias("h");
    allColumns.add("b.author");
    allColumns.add("b.title");
    allColumns.add("b.top_cover");
    return allColumns.toArray(new String[0]);
  }

  @Override
  public String getSelection() {
    String selection = null;
    if (!include.isEmpty()) {
      selection = "h._id IN (" + TextUtils
          .join(",", Collections.nCopies(include.size(), "?")) + ")";
      for (Long habitId : include) {
        args.add(habitId.toString());
      }
    }
    if (!exclude.isEmpty()) {
      selection = addAndIfNullElseEmptyString(selection) + "h._id NOT IN ("
          + TextUtils.join(",", Collections.nCopies(exclude.size(), "?")) + ")";
      for (Long habitId : exclude) {
        args.add(habitId.toString());
      }
    }
    if (!booksIds.isEmpty()) {
      // Prefixes AND only when an earlier clause exists. For example, include {5} plus fromBooks
      // {2} gives h._id IN (?) AND h.book_id IN (?) with args "5" then "2".
      selection = (selection != null ? selection + " AND " : "") + "h.book_id IN ("
          + TextUtils.join(",", Collections.nCopies(booksIds.size(), "?")) + ")";
      for (Long booksId : booksIds) {
        args.add(booksId.toString());
      }
    }

    return selection;
  }

  @Override
  public String getTableName() {
    return "habit";
  }

  @Override
  public String selectQuery() {
    // The LEFT JOIN keeps habits that have no matching book, and their b. columns come back NULL;
    // getTableName still names the plain habit table.
    return "habit h LEFT JOIN book b ON h.book_id=b._id";
  }

  @Override
  public String sort() {
    return "h.importance ASC";
  }

  static class Builder {

    private HabitWithBookQuerySpecification habitWithBookQuerySpecification;

    private Builder() {
      habitWithBookQuerySpecification = new HabitWithBookQuerySpecification();
    }

    Builder exclude(Set<Long> excludeList) {
      this.habitWithBookQuerySpecification.exclude(excludeList);
      return this;
    }

    Builder fromBooks(Set<Long> booksIds) {
      this.habitWithBookQuerySpecification.setBooksIds(booksIds);
      return this;
    }

    HabitWithBookQuerySpecification get() {
      return this.habitWithBookQuerySpecification;
    }

    Builder include(Set<Long> include) {
      this.habitWithBookQuerySpecification.include(include);
      return this;
    }

    Builder limit(int limit) {
      this.habitWithBookQuerySpecification.setLimit(limit);
      return this;
    }
  }
}
