/*
 * Stores which evaluation questions belong to each user habit and in what order, read back as
 * ordered question ids or as a row count.
 */
package com.jalnelin.android.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.jalnelin.android.model.evaluation.util.EvaluationQuestionSequency;

import io.reactivex.Maybe;
import io.reactivex.Single;

import java.util.List;

@Dao
public interface EvaluationQuestionSequencyDao {
    @Insert
    void insertAll(EvaluationQuestionSequency evaluationQuestionSequency);

    @Query("DELETE FROM EvaluationQuestionSequency")
    void deleteAll();

    // Question ids of the habit's evaluation, in their `order`.
    @Query("SELECT questionId FROM EvaluationQuestionSequency WHERE userHabitId = :habitId ORDER BY `order`")
    Maybe<List<Long>> getEvaluationQuestiosnIdForHabit(long habitId);

    /**
     * Emits the habit's number of sequence rows, 0 when it has none, so callers compare the result
     * with zero.
     */
    @Query("SELECT count(*) FROM EvaluationQuestionSequency WHERE userHabitId = :habitId")
    Single<Integer> isEvaluationQuestionSequencyForHabit(long habitId);
}
