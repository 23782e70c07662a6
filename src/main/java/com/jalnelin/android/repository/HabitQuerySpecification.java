/*
 * Builds the SQL selection, bound arguments, column list and sort order for reads of the habit
 * table, plus a fixed count query for habits without a book. Callers get a Builder from newQuery,
 * set filters through it and take the spec with get, and repository code then hands that spec to
 * DBHelper. getSelection turns each set filter into a clause and appends that clause's values to
 * the inherited args list in the same order, so placeholders and arguments stay aligned. Results
 * are always sorted by importance, ascending.
 */
package com.jalnelin.android.repository;

import android.text.TextUtils;

import com.jalnelin.android.model.habit.Habit;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

class HabitQuerySpecification extends AbstractQuerySpecification {

  private Set<Long> booksIds = new HashSet<>();
  private Set<Long> excludeHabits = new HashSet<>();
  private Set<Long> includeHabits = new HashSet<>();
  private Long habitIdEquals;
  private String[] columns;
  private Habit.HabitType type;

  private HabitQuerySpecification() {
  }

  /**
   * Counts habits whose book_id is NULL; countOwnUserHabits runs this string directly with
   * DatabaseUtils.longForQuery instead of through a spec.
   */
  public static String allCustomHabitsQuery() {
    return "select count(*) from habit where book_id is null";
  }

  /**
   * Sets no filters and narrows the projection to _id only, so every habit row yields just its id.
   */
  static AbstractQuerySpecification allHabitsIds() {
    return newQuery().columns(new String[]{"_id"}).get();
  }

  static Builder newQuery() {
    return new Builder();
  }

  /**
   * Keeps the caller's set itself rather than a copy, so later changes to that set show up in the
   * query; setExcludeHabits behaves the same way.
   */
  private void setBooksIds(Set<Long> booksIds) {
    this.booksIds = booksIds;
  }

  private void setExcludeHabits(Set<Long> excludeHabits) {
    this.excludeHabits = excludeHabits;
  }

  private void setIdEquals(Long habitId) {
    this.habitIdEquals = habitId;
  }

  /**
   * Unlike the other setters, this adds into the existing set, so repeated include calls
   * accumulate ids instead of replacing them.
   */
  private void setIncludeHabits(Set<Long> includeHabits) {
    this.includeHabits.addAll(includeHabits);
  }

  private void setType(Habit.HabitType type) {
    this.type = type;
  }

  @Override
  public String[] columns() {
    // A null column array means the full ALL_COLUMNS projection.
    return columns == null ? HabitContract.FeedEntry.ALL_COLUMNS : columns;
  }

  @Override
  public String getSelection() {
    // Returns null when no filter is set. Example: fromBooks({3}).idEquals(7) gives a book_id IN
    // (?) clause followed by an _id=? clause, with args "3" then "7".
    String selection = null;

    if (!booksIds.isEmpty()) {
      // One ? per id, so three book ids give book_id IN (?,?,?); the loop below then adds those
      // three ids as strings.
      selection = "book_id IN (" + TextUtils
        .join(",", Collections.nCopies(booksIds.size(), "?")) + ")";
      for (Long booksId : booksIds) {
        args.add(booksId.toString());
      }
    }

    if (habitIdEquals != null) {
      selection = addAndIfNullElseEmptyString(selection) + "_id=?";
      args.add(String.valueOf(habitIdEquals));
    }

    if (!excludeHabits.isEmpty()) {
      selection = addAndIfNullElseEmptyString(selection) + "_id NOT IN ("
        + TextUtils.join(",", Collections.nCopies(excludeHabits.size(), "?")) + ")";
      for (Long habitId : excludeHabits) {
        args.add(habitId.toString());
      }
    }
    if (!includeHabits.isEmpty()) {
      selection = addAndIfNullElseEmptyString(selection) + "_id IN ("
        + TextUtils.join(",", Collections.nCopies(includeHabits.size(), "?")) + ")";
      for (Long habitId : includeHabits) {
        args.add(habitId.toString());
      }
    }
    if (type != null) {
      // Binds the enum constant's name(), so the stored type text must match that name exactly.
      selection = addAndIfNullElseEmptyString(selection) + "type = ? ";
      args.add(type.name());
    }

    return selection;
  }

  @Override
  public String getTableName() {
    return "habit";
  }

  @Override
  public String selectQuery() {
    return "habit";
  }

  public void setColumns(String[] columns) {
    this.columns = columns;
  }

  @Override
  public String sort() {
    return "importance ASC";
  }

  static class Builder {

    private HabitQuerySpecification habitQuerySpecification;

    private Builder() {
      habitQuerySpecification = new HabitQuerySpecification();
    }

    public Builder columns(String[] columns) {
      this.habitQuerySpecification.setColumns(columns);
      return this;
    }

    Builder exclude(Set<Long> idList) {
      this.habitQuerySpecification.setExcludeHabits(idList);
      return this;
    }

    Builder fromBooks(Set<Long> booksIds) {
      this.habitQuerySpecification.setBooksIds(booksIds);
      return this;
    }

    HabitQuerySpecification get() {
      return this.habitQuerySpecification;
    }

    Builder idEquals(Long habitId) {
      this.habitQuerySpecification.setIdEquals(habitId);
      return this;
    }

    Builder include(Set<Long> includeHabits) {
      this.habitQuerySpecification.setIncludeHabits(includeHabits);
      return this;
    }

    public Builder type(Habit.HabitType type) {
      this.habitQuerySpecification.setType(type);
      return this;
    }
  }
}
