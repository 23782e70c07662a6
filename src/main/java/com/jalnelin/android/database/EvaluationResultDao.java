package com.jalnelin.android.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.jalnelin.android.model.evaluation.EvaluationResult;

import io.reactivex.Maybe;

import java.sql.Date;
import java.util.List;

/**
 * The newest result of a habit is the one with the highest id, as in SkillHabitDao.
 */
@Dao
public interface EvaluationResultDao {
    @Insert
    void insertAll(EvaluationResult evaluationResult);

    // ids are userHabit ids (EvaluationResults.changeNew)
    @Query("DELETE FROM EvaluationResult WHERE userHabit IN (:ids)")
    void deleteById(List<Long> ids);

    @Query("DELETE FROM EvaluationResult")
    void deleteAll();

    @Query("DELETE FROM EvaluationResult WHERE userHabit = :userHabitId AND date >= :date")
    void deleteOtherTodayEvaluationResult(Date date, long userHabitId);

    // The newest result dated before date (the start of today).
    @Query("SELECT * FROM EvaluationResult WHERE userHabit = :userHabit AND date < :date ORDER BY date DESC, id DESC LIMIT 1")
    Maybe<EvaluationResult> getLastBeforeEvaluationResult(Date date, long userHabit);

    @Query("SELECT * FROM EvaluationResult WHERE userHabit = :habitId ORDER BY id DESC LIMIT 1")
    Maybe<EvaluationResult> getLastEvaluationResultForHabit(long habitId);

    // Oldest first, so a caller keeping the last row per habit keeps the newest.
    @Query("SELECT * FROM EvaluationResult ORDER BY id")
    Maybe<List<EvaluationResult>> getAllForHabits();
}
