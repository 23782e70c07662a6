/*
 * Inserts evaluation answers one per call, deletes them by question ids or all at once, and reads
 * every answer.
 */
package com.jalnelin.android.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.jalnelin.android.model.evaluation.EvaluationAnswer;

import io.reactivex.Maybe;

import java.util.List;

@Dao
public interface EvaluationAnswerDao {
    @Insert
    void insertAll(EvaluationAnswer evaluationAnswer);

    // ids are question ids (EvaluationAnswers.changeNew)
    @Query("DELETE FROM EvaluationAnswer WHERE questionId IN (:ids)")
    void deleteById(List<Long> ids);

    @Query("DELETE FROM EvaluationAnswer")
    void deleteAll();

    /**
     * With no rows, the Maybe emits an empty list.
     */
    @Query("SELECT * FROM EvaluationAnswer")
    Maybe<List<EvaluationAnswer>> getAllEvaluationAnswer();
}
