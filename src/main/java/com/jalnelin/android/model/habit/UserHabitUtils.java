/*
 * Static helpers for user habits. It computes the progress step, rebuilds progress from stored
 * votes, keeps a set of deleted habit ids in the "user_auth_data" SharedPreferences file, and
 * converts loosely typed map items into evaluation answers and results. Those are passed to
 * evaluation stores obtained through EvaluationFactory and RepositoryFactory. UserHabit and
 * HabitFactory rely on getProgressStep and recalculateProgressForUserHabit to keep progress
 * consistent with totalToRepeat.
 */
package com.jalnelin.android.model.habit;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalnelin.android.model.evaluation.EvaluationAnswer;
import com.jalnelin.android.model.evaluation.EvaluationFactory;
import com.jalnelin.android.model.evaluation.EvaluationResult;
import com.jalnelin.android.model.habit.verification.UserHabitVote;
import com.jalnelin.android.model.repository.UserRepository;
import com.jalnelin.android.repository.RepositoryFactory;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UserHabitUtils {

    private static SharedPreferences getPreferences(Context context) {
        // Private mode, shared by the getter and setter of the deleted-ids set.
        return context.getSharedPreferences("user_auth_data", Context.MODE_PRIVATE);
    }

    public static float getProgressStep(int totalToRepeat) {
        // Percent per repetition: 20 gives 5.0 and 3 gives about 33.33. A total of 0 gives
        // Infinity, because float division by zero does not throw.
        return (float) 100 / totalToRepeat;
    }

    private static List<String> getUserDeletedIds(Context context) {
        List<String> ids = new ArrayList<>();
        // A missing key yields an empty list rather than null.
        Set<String> idsSet = getPreferences(context).getStringSet("DELETED_HABITS", null);
        if (null != idsSet) {
            ids.addAll(idsSet);
        }
        return ids;
    }

    public static boolean insertOrDeleteUserHabbitsFromArrayList(ArrayList<HashMap> items, UserRepository userRepository, Context context) {
        List<EvaluationAnswer> evaluationAnswers = new ArrayList<>();
        List<EvaluationResult> evaluationResults = new ArrayList<>();
        for (HashMap item : items) {
            // The deleted-ids set is read from preferences again for every item.
            if (item.containsKey("habitId") && !getUserDeletedIds(context).contains(item.get("habitId").toString())) {
                userRepository.getUserHabit((Long)item.get("habitId"));
            }
            if (item.containsKey("evaluationAnswers")) {
                // Each answer map must hold answer, questionId and timestamp, and the enclosing
                // item must hold habitId. Values go through toString and parsing, so a non-numeric
                // value throws NumberFormatException.
                for (HashMap answerHash : (ArrayList<HashMap>)item.get("evaluationAnswers")) {
                    evaluationAnswers.add(
                            new EvaluationAnswer(
                                    Integer.parseInt(answerHash.get("answer").toString()),
                                    Long.parseLong(answerHash.get("questionId").toString()),
                                    Long.parseLong(item.get("habitId").toString()),
                                    new Date(Long.parseLong(answerHash.get("timestamp").toString())*1000)
                            ));
                }
            }
            if (item.containsKey("evaluationResults")) {
                // Each result map needs progress and timestamp; as with answers, the item's
                // habitId is attached to every entry.
                for (HashMap resultHash : (ArrayList<HashMap>)item.get("evaluationResults")) {
                    evaluationResults.add(
                            new EvaluationResult(
                                    Float.parseFloat(resultHash.get("progress").toString()),
                                    new Date(Long.parseLong(resultHash.get("timestamp").toString())*1000),
                                    Long.parseLong(item.get("habitId").toString())
                            ));
                }
            }
            if (!evaluationAnswers.isEmpty()) {
                EvaluationFactory.getEvaluationAnswers(RepositoryFactory.getEvaluationAnswerDao(context))
                        .changeNew(evaluationAnswers);
            }
            if (!evaluationResults.isEmpty()) {
                EvaluationFactory.getEvaluationResults(RepositoryFactory.getEvaluationResultDao(context))
                        .changeNew(evaluationResults);
            }
        }
        // Always returns false, whatever the input.
        return false;
    }

    public static float recalculateProgressForUserHabit(UserRepository userRepository, long habitId, float progressStep) {
        // Stays 0 when the repository returns null votes.
        float progress = 0f;
        Set<UserHabitVote> votes = userRepository.getUserHabitVotes(habitId);
        if (votes != null) {
            for (UserHabitVote vote : votes) {
                // Votes that are neither yes nor no leave progress unchanged.
                if (UserHabitVote.VOTE.yes == vote.getVote()) {
                    progress += progressStep;
                } else if (UserHabitVote.VOTE.no == vote.getVote()) {
                    progress -= progressStep;
                }
            }
            // Clamping happens once, after the sum, so vote order does not matter. With step 5,
            // votes no, no, yes sum to −5 and become 0. There is no upper clamp here.
            if (progress < 0f) {
                progress = 0f;
            }
        }
        return progress;
    }

    /**
     * Adds this id to the set stored under "DELETED_HABITS". apply writes in the background.
     */
    public static void setUserDeletedIds(Context context, long id) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        // Copied into a new set because the set returned by getStringSet must not be modified in
        // place, and storing the same instance back may not persist.
        Set<String> idsSet = new HashSet<>(getPreferences(context).getStringSet("DELETED_HABITS", new HashSet<>()));
        idsSet.add(String.valueOf(id));
        editor.putStringSet("DELETED_HABITS", idsSet);
        editor.apply();
    }
}
