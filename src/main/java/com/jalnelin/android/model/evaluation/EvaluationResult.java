/*
 * Room entity for one stored progress value of a userHabit on a date. The id stays 0 from the
 * constructor until Room generates it on insert.
 */
package com.jalnelin.android.model.evaluation;

import androidx.room.Entity;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import com.jalnelin.android.database.conventers.DateConverter;

import java.sql.Date;

@Entity
public class EvaluationResult {
    @PrimaryKey(autoGenerate = true)
    public long id;
    public float progress;
    @TypeConverters(DateConverter.class)
    public Date date;
    public long userHabit;

    public EvaluationResult(float progress, Date date, long userHabit) {
        this.progress = progress;
        this.date = date;
        this.userHabit = userHabit;
    }
}
