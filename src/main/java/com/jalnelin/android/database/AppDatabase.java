/*
 * Defines the Room database for habits, evaluation data, books, skills and skill-habit links, and
 * caches a single shared instance. Callers obtain it through getInMemoryDatabase, then reach each
 * table through the abstract DAO accessors, which Room implements when it builds the database.
 */
package com.jalnelin.android.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import com.jalnelin.android.database.conventers.DateConverter;
import com.jalnelin.android.model.evaluation.EvaluationAnswer;
import com.jalnelin.android.model.evaluation.EvaluationQuestion;
import com.jalnelin.android.model.evaluation.EvaluationResult;
import com.jalnelin.android.model.evaluation.util.EvaluationQuestionSequency;
import com.jalnelin.android.model.pathways.Skill;
import com.jalnelin.android.model.pathways.SkillHabit;

/**
 * Raising version without adding a migration wipes stored rows, because the builder uses
 * destructive fallback.
 */
@Database(entities = {HabitRoom.class, EvaluationQuestion.class, EvaluationAnswer.class, EvaluationResult.class, EvaluationQuestionSequency.class, Book.class, Skill.class, SkillHabit.class}, exportSchema = true, version =3)
@TypeConverters({DateConverter.class})
public abstract class AppDatabase extends RoomDatabase {

    // Shared by every caller until destroyInstance clears it.
    private static AppDatabase INSTANCE;

    // After this, the next getInMemoryDatabase call builds a new instance.
    public static void destroyInstance() {
        INSTANCE = null;
    }

    // Despite the name, this opens the named on-disk database "JalneLinDatabase", built once and
    // then reused.
    public static AppDatabase getInMemoryDatabase(Context context) {
        if (INSTANCE == null) {
            // Destructive fallback makes Room drop and recreate tables when the stored schema
            // version differs and no migration is provided.
            INSTANCE = Room.databaseBuilder(context,
                    AppDatabase.class, "JalneLinDatabase")
                    .fallbackToDestructiveMigration()
                    .build();
        }
        return INSTANCE;
    }


    public abstract HabitRoomDao habitRoomDao();


    public abstract EvaluationQuestionDao evaluationQuestionDao();

    public abstract EvaluationAnswerDao evaluationAnswerDao();

    public abstract EvaluationResultDao evaluationResultDao();

    public abstract EvaluationQuestionSequencyDao evaluationQuestionSequencyDao();

    public abstract BookDao bookDao();

    public abstract SkillDao skillDao();

    public abstract SkillHabitDao skillHabitDao();
}
