/*
 * Inserts evaluation questions one per call, clears them all, and looks one up by id.
 */
package com.jalnelin.android.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.jalnelin.android.model.evaluation.EvaluationQuestion;

import io.reactivex.Maybe;

@Dao
public interface EvaluationQuestionDao {
    @Insert
    void insertAll(EvaluationQuestion evaluationQuestion);

    @Query("DELETE FROM EvaluationQuestion")
    void deleteAll();

    /**
     * An unknown id completes the Maybe without a value.
     */
    @Query("SELECT * FROM EvaluationQuestion WHERE id = :id")
    Maybe<EvaluationQuestion> getEvaluationQuestion(long id);
}
