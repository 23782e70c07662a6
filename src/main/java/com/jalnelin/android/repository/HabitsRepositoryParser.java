/*
 * Maps a Habit onto the habit table's columns for inserts and updates. createContentValues reuses
 * updateContentValues and adds only _id, so both paths write the same data columns.
 */
package com.jalnelin.android.repository;

import android.content.ContentValues;

import com.jalnelin.android.model.habit.Habit;

class HabitsRepositoryParser {

  ContentValues createContentValues(Habit habit) {
    ContentValues contentValues = updateContentValues(habit);
    contentValues.put("_id", habit.getId());
    return contentValues;
  }

  ContentValues updateContentValues(Habit habit) {
    ContentValues values = new ContentValues();
    values.put("book_id", habit.getBookId());
    values.put("description", habit.getDescription());
    values.put("habit_category", habit.getHabitCategory());
    // is_active is stored as 1 or 0.
    values.put("is_active", habit.isActive() ? 1 : 0);
    values.put("long_title", habit.getTitle());
    values.put("short_title", habit.getShortTitle());
    values.put("thumbnail", habit.getThumbnail());
    values.put("cover", habit.getCover());
    values.put("importance", habit.getImportance());
    values.put("how_to", habit.getHowTo());
    // getType() must not return null here, since name() is called on its result.
    values.put("type", habit.getType().name());
    values.put("is_free", habit.isFree());
    return values;
  }
}
