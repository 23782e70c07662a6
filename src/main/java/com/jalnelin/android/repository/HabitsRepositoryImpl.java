/*
 * Implements HabitsRepository over the SQLite database that DBHelper holds. Reads are built as
 * query specifications and turned into objects by ResultParserFactory parsers:
 * HabitQuerySpecification for plain habit rows, HabitWithBookQuerySpecification when book details
 * are wanted, and UserHabitSpecification for user habits. Writes convert habits to ContentValues
 * through HabitsRepositoryParser.
 */
package com.jalnelin.android.repository;

import android.database.DatabaseUtils;

import androidx.annotation.NonNull;

import com.google.common.base.Optional;
import com.google.common.collect.Sets;
import com.jalnelin.android.model.habit.Habit;
import com.jalnelin.android.model.habit.UserHabit;
import com.jalnelin.android.model.repository.HabitsRepository;
import com.jalnelin.android.model.repository.UserRepository;

import java.util.Set;

class HabitsRepositoryImpl extends AbstractRepository implements HabitsRepository {

  private HabitsRepositoryParser habitsRepositoryParser;

  HabitsRepositoryImpl(@NonNull DBHelper dbHelper,
    @NonNull HabitsRepositoryParser habitsRepositoryParser) {
    super(dbHelper);
    this.habitsRepositoryParser = habitsRepositoryParser;
  }

  @Override
  public long countOwnUserHabits() {
    String query = HabitQuerySpecification.allCustomHabitsQuery();
    return DatabaseUtils.longForQuery(dbHelper.getReadableDatabase(), query, null);
  }

  @Override
  public void deleteAllHabits() {
    // A null where clause deletes every row of habit.
    dbHelper.getWritableDatabase().delete("habit", null, null);
  }

  @Override
  public Set<Habit> getAllHabitsById(Set<Long> idList) {
    // Sets only the include filter, so an empty idList leaves the selection null.
    return dbHelper
      .query(HabitWithBookQuerySpecification.newQuery().include(idList).get(), ResultParserFactory.habitsParser());
  }

  @Override
  public Set<Habit> getAllHabitsFromBook(long bookId) {
    return dbHelper.query(HabitWithBookQuerySpecification.newQuery()
      .fromBooks(Sets.newHashSet(bookId)).get(), ResultParserFactory.habitsParser());
  }

  @Override
  public Set<Long> getAllHabitsIds() {
    return dbHelper.query(HabitQuerySpecification.allHabitsIds(), ResultParserFactory.habitsIdsParser());
  }

  @Override
  public Set<Habit> getFiltredHabits(String filter) {
    return dbHelper.getFiltredHabits(filter, ResultParserFactory.habitsParser());
  }

  @Override
  public Optional<Habit> getHabitById(long habitId) {
    // Filters by _id and returns the first element of the parsed set, or absent when no row
    // matched.
    AbstractQuerySpecification querySpecification = HabitQuerySpecification.newQuery()
      .idEquals(habitId).get();
    Set<Habit> resultSet = dbHelper.query(querySpecification, ResultParserFactory.habitsParser());
    Habit result = resultSet.isEmpty() ? null : resultSet.iterator().next();
    return Optional.fromNullable(result);
  }

  @Override
  public Habit loadLastAddedUserHabit(UserRepository userRepository) {
    Habit habit = null;
    AbstractQuerySpecification specification = UserHabitSpecification.newQuery()
      .sortDesc("create_time").limit(1).get();
    Set<UserHabit> userHabits = dbHelper
      .query(specification, ResultParserFactory.userHabitsParser(userRepository));
    if (userHabits != null && !userHabits.isEmpty()) {
      UserHabit userHabit = userHabits.iterator().next();
      Set<Habit> habitsSet = dbHelper.query(HabitQuerySpecification.newQuery()
        .idEquals(userHabit.getHabitId()).get(), ResultParserFactory.habitsParser());

      if (!habitsSet.isEmpty()) {
        habit = habitsSet.iterator().next();
      }
    }
    return habit;
  }

  @Override
  public void saveHabits(Set<Habit> habits) {
    // Inserts each habit separately with its own _id. SQLiteDatabase.insert returns -1 instead of
    // throwing when that id already exists, so the loop carries on with the next habit.
    for (Habit habit : habits) {
      dbHelper.getWritableDatabase()
        .insert("habit", null, habitsRepositoryParser.createContentValues(habit));
    }
  }

  @Override
  public void update(Habit habit) {
    // Targets the row by the habit's id; the update values leave out _id, so the key itself is not
    // rewritten.
    HabitQuerySpecification querySpecification = HabitQuerySpecification.newQuery()
      .idEquals(habit.getId()).get();
    dbHelper.update(querySpecification, habitsRepositoryParser.updateContentValues(habit));
  }
}
