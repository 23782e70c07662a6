/*
 * Static entry point for this package's objects, keeping no state and returning a new object on
 * each call. The four get methods wrap a given DAO in its matching helper, whose constructor is
 * package-private. The create methods build entity instances by passing their arguments straight
 * to the constructors.
 */
package com.jalnelin.android.model.evaluation;

import com.jalnelin.android.database.EvaluationAnswerDao;
import com.jalnelin.android.database.EvaluationQuestionDao;
import com.jalnelin.android.database.EvaluationQuestionSequencyDao;
import com.jalnelin.android.database.EvaluationResultDao;
import com.jalnelin.android.model.evaluation.util.EvaluationQuestionSequency;

import java.sql.Date;

public class EvaluationFactory {
    public static EvaluationAnswers getEvaluationAnswers(EvaluationAnswerDao evaluationAnswerDao) {
        return new EvaluationAnswers(evaluationAnswerDao);
    }

    public static EvaluationQuestionSequences getEvaluationQuestionSequency(EvaluationQuestionSequencyDao evaluationQuestionSequencyDao) {
        return new EvaluationQuestionSequences(evaluationQuestionSequencyDao);
    }

    public static EvaluationQuestions getEvaluationQuestions(EvaluationQuestionDao evaluationQuestionDao) {
        return new EvaluationQuestions(evaluationQuestionDao);
    }

    public static EvaluationResults getEvaluationResults(EvaluationResultDao evaluationResultDao) {
        return new EvaluationResults(evaluationResultDao);
    }

    public static EvaluationQuestion createEvaluationQuestion(long id, String title, String descriptions, String scale,
                                                              float weight, int requiredPoints) {
        return new EvaluationQuestion(id, title, descriptions, scale, weight, requiredPoints);
    }

    /**
     * The returned answer has id 0 until Room assigns one on insert.
     */
    public static EvaluationAnswer createEvaluationAnswer(int value, long questionId, long userHabitId, Date date) {
        return new EvaluationAnswer(value, questionId, userHabitId, date);
    }

    /**
     * Arguments arrive as value, date, userHabitId, which matches the order of the
     * EvaluationResult constructor.
     */
    public static EvaluationResult createEvaluationResult(float value, Date date, long userHabitId) {
        return new EvaluationResult(value, date, userHabitId);
    }

    public static EvaluationQuestionSequency createEvaluationQuestionSequency(long userHabitId, long questionId,
                                                                              int order) {
        return new EvaluationQuestionSequency(userHabitId, questionId, order);
    }

}
