/*
 * Holds the state of an evaluation questionnaire in a ViewModel, so it outlives configuration
 * changes: the result, user habit maps, questions, answers, a sequence of ids, the current
 * question, index and answer, and a running answer sum. Callers read and write the public fields
 * directly, and nothing here computes or checks them; only the habit goes through a getter and
 * setter.
 */
package com.jalnelin.android.activity.evaluation.view_model;

import androidx.lifecycle.ViewModel;

import com.jalnelin.android.model.evaluation.EvaluationAnswer;
import com.jalnelin.android.model.evaluation.EvaluationQuestion;
import com.jalnelin.android.model.evaluation.EvaluationResult;
import com.jalnelin.android.model.habit.Habit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EvaluationQuestionsViewModel extends ViewModel {

    public EvaluationResult evaluationResult;
    public ArrayList<HashMap> userHabitMaps;
    public EvaluationQuestion currentEvaluationQuestion;
    public List<Long> evaluationSequence = new ArrayList<>();
    public List<EvaluationQuestion> evaluationQuestions = new ArrayList<>();
    public List<EvaluationAnswer> evaluationAnswers = new ArrayList();
    /**
     * Starts at the first question; callers advance it.
     */
    public int currentQuestionIndex = 0;
    public int currentAnswer = 0;
    public int answerSum = 0;
    private Habit mHabit;


    public Habit getHabit() {
        return mHabit;
    }

    public void setHabit(Habit habit) {
        this.mHabit = habit;
    }
}
