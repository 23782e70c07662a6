/*
 * Computes a weighted evaluation score from parallel lists of answers and questions, and maps a
 * progress fraction to a star count. calculateEvaluationResult divides each answer by the maximum
 * that getMaxQuestionValue resolves from the question's scale name.
 */
package com.jalnelin.android.model.evaluation.evaluation_logic;

import com.jalnelin.android.model.evaluation.EvaluationAnswer;
import com.jalnelin.android.model.evaluation.EvaluationQuestion;

import java.util.List;

public class EvaluationLogic {

    /**
     * Answers and questions are matched by index, so questions must hold at least as many items as
     * answers; any extra questions are ignored.
     */
    public static double calculateEvaluationResult(List<EvaluationAnswer> answers, List<EvaluationQuestion> questions) {

        Double sum = 0D;
        Double sumWeight = 0D;

        for (int i = 0; i < answers.size(); i++) {
            EvaluationAnswer answer = answers.get(i);
            EvaluationQuestion question = questions.get(i);
            // A question with an unrecognised scale has a maximum of 0 and is skipped, so it adds
            // to neither the sum nor the total weight.
            if (getMaxQuestionValue(question) != 0) {
                // Example: a yesNo answer of 1 with weight 2 adds 2, and a range1to10 answer of 5
                // with weight 1 adds 0.5, giving 2.5 / 3 ≈ 0.83.
                sum += (answer.answer / getMaxQuestionValue(question) * question.weight.floatValue());
                sumWeight += question.weight.floatValue();
            }
        }

        // Returns 0 when no question counted, which avoids dividing by zero.
        return sumWeight == 0 ? 0 : sum / sumWeight;
    }


    private static double getMaxQuestionValue(EvaluationQuestion question) {
        return getMaxValueByQuestionType(question.scale);
    }

    private static double getMaxValueByQuestionType(String scale) {
        // A null scale throws NullPointerException here.
        switch (scale) {
            case "yesNo":
                return 1;
            case "faces":
                return 4;
            default:
                // Only the upper bound is used, so "range1to10" gives 10 through getRangeFragment.
                if (scale.matches("range[0-9]+to[0-9]+")) {
                    return getRangeFragment(scale);
                } else {
                    return 0;
                }
        }
    }

    /**
     * Only exactly 1.0 earns three stars; for example 0.8 gives 2, 0.5 gives 1 and 0.49 gives 0.
     */
    public static int getNumberOfStarsByProgress(float progress) {
        if (progress == 1.0) {
            return 3;
        } else if (progress >= 0.75) {
            return 2;
        } else if (progress >= 0.5) {
            return 1;
        } else {
            return 0;
        }
    }

    private static double getRangeFragment(String range) {
        // Strips the "rangeNto" prefix and parses what remains; digits too large for an int throw
        // NumberFormatException.
        return Integer.valueOf(range.replaceAll("range[0-9]+to", ""));
    }
}
