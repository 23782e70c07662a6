package com.jalnelin.android.database;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.jalnelin.android.model.pathways.SkillHabit;

import io.reactivex.Maybe;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room DAO implementation for the SkillHabit link table. Every write runs in its own transaction.
 * Rx-returning reads run their query on each subscription, not when the method is called.
 */
public final class SkillHabitDao_Impl implements SkillHabitDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<SkillHabit> __insertionAdapterOfSkillHabit;

  private final EntityDeletionOrUpdateAdapter<SkillHabit> __deletionAdapterOfSkillHabit;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public SkillHabitDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSkillHabit = new EntityInsertionAdapter<SkillHabit>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so SQLite assigns a new rowid. An entity built
        // with id 0 is inserted as a new row, and any other id is stored as given. OR ABORT makes
        // a constraint conflict fail the statement, and the transaction then rolls back.
        return "INSERT OR ABORT INTO `SkillHabit` (`id`,`skillId`,`habitId`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SkillHabit value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.skillId);
        stmt.bindLong(3, value.habitId);
      }
    };
    this.__deletionAdapterOfSkillHabit = new EntityDeletionOrUpdateAdapter<SkillHabit>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched by id only, so skillId and habitId on the passed entity play no part in
        // the delete.
        return "DELETE FROM `SkillHabit` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SkillHabit value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM SkillHabit";
        return _query;
      }
    };
  }

  @Override
  public void delete(final SkillHabit habit) {
    // Room rejects this blocking call if it is made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfSkillHabit.handle(habit);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired outside the transaction and released last in finally, so it
    // goes back to the pool even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<SkillHabit> getAll() {
    final String _sql = "SELECT * FROM SkillHabit";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSkillId = CursorUtil.getColumnIndexOrThrow(_cursor, "skillId");
      final int _cursorIndexOfHabitId = CursorUtil.getColumnIndexOrThrow(_cursor, "habitId");
      final List<SkillHabit> _result = new ArrayList<SkillHabit>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SkillHabit _item;
        final long _tmpSkillId;
        _tmpSkillId = _cursor.getLong(_cursorIndexOfSkillId);
        final long _tmpHabitId;
        _tmpHabitId = _cursor.getLong(_cursorIndexOfHabitId);
        // The constructor takes only skillId and habitId, so id is assigned afterwards.
        _item = new SkillHabit(_tmpSkillId,_tmpHabitId);
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Maybe<Integer> getCurrentStar(final long skillId) {
    // Only the newest EvaluationResult per userHabit counts (max id per group), for habits linked
    // to skillId. Progress below 0.5 scores 0, up to 0.75 scores 1, below 1.0 scores 2, and
    // anything else scores 3; the scores are then summed. Example: newest progresses 0.4, 0.75 and
    // 0.9 give 0+1+2 = 3. With no matching rows SUM is NULL, call() returns null and the Maybe
    // completes empty.
    final String _sql = "SELECT sum(CASE when progress < 0.5 Then 0 when progress <= 0.75 then 1 when  progress < 1.0 then 2 Else 3 End) FROM EvaluationResult where id in (select max(id) from EvaluationResult where userHabit in (select habitId from SkillHabit where skillId = ?) group by userHabit)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, skillId);
    // The argument is bound once here, so every subscription reruns the same query. The statement
    // is released only when the callable is finalized.
    return Maybe.fromCallable(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if(_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Maybe<Integer> getCurrentStarStateForParent(final long parentSkillId) {
    // The recursive CTE starts at parentSkillId and follows parentSkill upward. It collects that
    // skill and each ancestor until an id matches no Skill row. The parentSkill chain must end; a
    // cycle would make the recursion endless. The stars are then summed over the newest results of
    // habits linked to any skill in that set, using the same scale as getCurrentStar.
    final String _sql = " with recursive  child_record(ids) as (  values(?)  union all  select parentSkill FROM Skill, child_record where id = child_record.ids ) SELECT sum(CASE when progress < 0.5 Then 0 when progress <= 0.75 then 1 when  progress < 1.0 then 2 Else 3 End) FROM EvaluationResult where id in (select max(id) from EvaluationResult where userHabit in (select habitId from SkillHabit where skillId in child_record) group by userHabit)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, parentSkillId);
    return Maybe.fromCallable(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if(_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Maybe<List<SkillHabit>> getSkillHabitsBySkill(final long skillId) {
    final String _sql = "SELECT * FROM SkillHabit where skillId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, skillId);
    return Maybe.fromCallable(new Callable<List<SkillHabit>>() {
      @Override
      public List<SkillHabit> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSkillId = CursorUtil.getColumnIndexOrThrow(_cursor, "skillId");
          final int _cursorIndexOfHabitId = CursorUtil.getColumnIndexOrThrow(_cursor, "habitId");
          final List<SkillHabit> _result = new ArrayList<SkillHabit>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SkillHabit _item;
            final long _tmpSkillId;
            _tmpSkillId = _cursor.getLong(_cursorIndexOfSkillId);
            final long _tmpHabitId;
            _tmpHabitId = _cursor.getLong(_cursorIndexOfHabitId);
            _item = new SkillHabit(_tmpSkillId,_tmpHabitId);
            _item.id = _cursor.getLong(_cursorIndexOfId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Single<Integer> habitForSkill(final long skillId) {
    // count(*) with no GROUP BY always yields exactly one non-null row. For this query the
    // empty-result branch below is therefore not reached, and a skill with no habits gives 0.
    final String _sql = "SELECT count(*) FROM SkillHabit where skillId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, skillId);
    // RxRoom.createSingle delivers an exception thrown by call(), such as EmptyResultSetException,
    // as onError.
    return RxRoom.createSingle(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          if (_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public void insertAll(final SkillHabit skillHabits) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Takes a single entity despite the plural name. A conflict aborts the insert and the
      // transaction is not marked successful.
      __insertionAdapterOfSkillHabit.insert(skillHabits);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Maybe<Float> numberOFHabitsForParentSkill(final long parentSkillId, final long skillId) {
    // Argument 1 seeds the same upward walk from parentSkillId. Argument 2 picks the skill whose
    // startToUnlock scales the result. sum(3) is 3 per linked habit, the highest star total
    // possible. Example: 4 linked habits and startToUnlock 0.5 give 12 × 0.5 = 6.0. No linked
    // habits or no Skill row for skillId make the result NULL, and the Maybe completes empty.
    final String _sql = " with recursive  child_record(ids) as (  values(?)  union all  select parentSkill FROM Skill, child_record where id = child_record.ids )  select sum(3) * (SELECT SKILL.startToUnlock from Skill as SKILL where SKILL.id = ?) from SkillHabit where skillId in child_record ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, parentSkillId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, skillId);
    return Maybe.fromCallable(new Callable<Float>() {
      @Override
      public Float call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Float _result;
          if(_cursor.moveToFirst()) {
            final Float _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getFloat(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
