/*
 * Keeps a set of popular habit ids as strings under one SharedPreferences key. save adds the ids
 * one at a time, each through a read, copy, add and apply cycle. loadAll returns whatever is
 * stored, as a list.
 */
package com.jalnelin.android.repository;

import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PopularActionsRepository {

  private SharedPreferences sharedPreferences;

  PopularActionsRepository(SharedPreferences sharedPreferences) {
    this.sharedPreferences = sharedPreferences;
  }

  private List<String> getPopularActions() {
    List<String> popularActions = new ArrayList<>();
    // When nothing is stored, the result is an empty list, never null.
    final Set<String> popularActionsSet = sharedPreferences.getStringSet("POPULAR_ACTIONS_LIST", null);
    if (popularActionsSet != null) {
      popularActions.addAll(popularActionsSet);
    }
    return popularActions;
  }

  private void savePopularAction(long habitId) {
    SharedPreferences.Editor editor = sharedPreferences.edit();
    // Copies into a new set before adding, so the instance that getStringSet returned is left
    // unchanged; an id already present is not duplicated.
    Set<String> popularActionsSet = Sets.newLinkedHashSet(getPopularActions());
    popularActionsSet.add(String.valueOf(habitId));
    editor.putStringSet("POPULAR_ACTIONS_LIST", popularActionsSet);
    editor.apply();
  }

  @Nullable
  public List<String> loadAll() {
    return getPopularActions();
  }

  public void removeAll() {
    // clear() empties the whole preferences file behind this object, not just the popular-actions
    // key.
    sharedPreferences.edit().clear().apply();
  }

  public void save(List<Long> popularHabitsIds) {
    for (Long popularHabitId : popularHabitsIds) {
      savePopularAction(popularHabitId);
    }
  }
}
