/*
 * Room entity holding one stored answer: an integer value for the question with id questionId,
 * tied to userHabit and a date.
 */
package com.jalnelin.android.model.evaluation;

import androidx.room.Entity;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import com.jalnelin.android.database.conventers.DateConverter;

import java.sql.Date;

@Entity
public class EvaluationAnswer {
    /**
     * The constructor leaves this at 0, so Room assigns the id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    public long id;
    public int answer;
    public long questionId;
    public long userHabit;
    @TypeConverters(DateConverter.class)
    public Date date;

    public EvaluationAnswer(int answer, long questionId, long userHabit, Date date) {
        this.answer = answer;
        this.questionId = questionId;
        this.userHabit = userHabit;
        this.date = date;
    }
}
