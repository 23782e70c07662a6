/*
 * Describes reads of user_habit_vote rows, optionally limited to a set of habit ids. Rows are
 * sorted by timestamp, ascending by default or descending after orderDescByTime. A Builder from
 * newQuery sets the ids, a row limit held by the base class and the direction, and get then hands
 * the spec to the caller. Every read projects UserHabitVoteContract.ALL_COLUMNS.
 */
package com.jalnelin.android.repository;

import android.text.TextUtils;

import com.jalnelin.android.model.habit.util.HabitUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

class HabitVoteQuerySpecification extends AbstractQuerySpecification {

  private boolean orderDesc;
  private Set<Long> habitsIds = new HashSet<>();

  private HabitVoteQuerySpecification() {
  }

  static Builder newQuery() {
    return new Builder();
  }

  private void setHabitsIds(Set<Long> habitsIds) {
    this.habitsIds = habitsIds;
  }

  @Override
  public String[] columns() {
    return UserHabitVoteContract.ALL_COLUMNS;
  }

  @Override
  public String getSelection() {
    String selection = null;

    // An empty id set gives a null selection; otherwise there is one ? per id. Because every
    // placeholder sits in the same IN list, the order of the converted arguments does not matter.
    if (!habitsIds.isEmpty()) {
      selection = "habit_id IN (" + TextUtils
        .join(",", Collections.nCopies(habitsIds.size(), "?")) + ")";
      this.args.addAll(HabitUtils.longSetToStringSet(habitsIds));
    }

    return selection;
  }

  @Override
  public String getTableName() {
    return "user_habit_vote";
  }

  public boolean isOrderDesc() {
    return orderDesc;
  }

  @Override
  public String selectQuery() {
    return "user_habit_vote";
  }

  public void setOrderDesc(boolean orderDesc) {
    this.orderDesc = orderDesc;
  }

  @Override
  public String sort() {
    // For example, orderDesc true gives "timestamp DESC" and false gives "timestamp ASC".
    return "timestamp" + (orderDesc ? " DESC" : " ASC");
  }

  static class Builder {

    private HabitVoteQuerySpecification habitVoteQuerySpecification;

    private Builder() {
      habitVoteQuerySpecification = new HabitVoteQuerySpecification();
    }

    public HabitVoteQuerySpecification get() {
      return this.habitVoteQuerySpecification;
    }

    Builder includeHabits(Set<Long> habitsIds) {
      this.habitVoteQuerySpecification.setHabitsIds(habitsIds);
      return this;
    }

    Builder limit(int limit) {
      this.habitVoteQuerySpecification.setLimit(limit);
      return this;
    }

    Builder orderDescByTime() {
      this.habitVoteQuerySpecification.setOrderDesc(true);
      return this;
    }
  }
}
