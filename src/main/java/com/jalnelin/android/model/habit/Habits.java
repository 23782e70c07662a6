/*
 * Writes a batch of catalog habits through HabitsRepository. Each incoming habit is sorted into
 * insert or update by checking whether its id is already stored. Each habit's question-id list is
 * turned into positioned sequence rows and handed to the evaluation question store before any
 * habit is written. New habits are then saved in one call, and existing ones are updated one by
 * one.
 */
package com.jalnelin.android.model.habit;

import android.content.Context;

import androidx.annotation.NonNull;

import com.jalnelin.android.model.evaluation.EvaluationFactory;
import com.jalnelin.android.model.evaluation.EvaluationQuestionSequences;
import com.jalnelin.android.model.evaluation.util.EvaluationQuestionSequency;
import com.jalnelin.android.model.repository.HabitsRepository;
import com.jalnelin.android.repository.RepositoryFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Habits {
    /**
     * Supplied by HabitFactory.getHabits; every read and write in this class goes through it.
     */
    private HabitsRepository habitsRepository;

    Habits(HabitsRepository habitsRepository) {
        this.habitsRepository = habitsRepository;
    }

    /**
     * Each habit must carry a non-null question list, because its size is read for every habit in
     * the set.
     */
    public void addNewHabits(@NonNull Set<Habit> habits, Context context) {
        EvaluationQuestionSequences evaluationQuestionSequences =
                EvaluationFactory.getEvaluationQuestionSequency(RepositoryFactory.getEvaluationQuestionSequencyDao(context));
        List<EvaluationQuestionSequency> evaluationQuestionSequencies = new ArrayList<>();

        // One query for all stored ids avoids a lookup per habit; membership in this set decides
        // insert versus update.
        Set<Long> identifiers = habitsRepository.getAllHabitsIds();
        Set<Habit> insertHabits = new HashSet<>();
        Set<Habit> updateHabits = new HashSet<>();
        for (Habit habit : habits) {
            if (!identifiers.contains(habit.getId())) {
                insertHabits.add(habit);
            } else {
                updateHabits.add(habit);
            }
            // Position i becomes the sequence order. For habit 12 with list [7, 3], this adds rows
            // (12, 7, 0) and (12, 3, 1).
            for (int i = 0; i < habit.getEvaluationQuestionSequency().size(); i++) {
                evaluationQuestionSequencies.add(new EvaluationQuestionSequency(habit.getId(), habit.getEvaluationQuestionSequency().get(i), i));
            }
        }
        // Sequence rows for all habits are passed in a single call, before any habit is inserted
        // or updated.
        evaluationQuestionSequences.changeNewEvaluationQuestionSequency(evaluationQuestionSequencies);

        // The empty check avoids a save call when every habit already exists.
        if (!insertHabits.isEmpty()) {
            habitsRepository.saveHabits(insertHabits);
        }
        for (Habit habit : updateHabits) {
            habitsRepository.update(habit);
        }
    }
}
