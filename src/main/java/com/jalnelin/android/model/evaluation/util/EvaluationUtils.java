/*
 * Saves and reads the current habit id in the private "user_auth_data" SharedPreferences file
 * under the HABIT_ID key.
 */
package com.jalnelin.android.model.evaluation.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class EvaluationUtils {

    private static String HABIT_ID = "HABIT_ID";

    public static long getHabitIdFromSharedPreferences(Activity activity) {
        // Returns 0 when no habit id has been saved yet.
        return getPreferences(activity.getApplicationContext()).getLong(HABIT_ID, 0);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("user_auth_data", Context.MODE_PRIVATE);
    }

    public static void saveHabitIdInSharedPreferences(Context context, long habitId) {
        // apply() writes asynchronously, so the new value is visible in memory at once but reaches
        // disk later.
        getPreferences(context).edit().putLong(HABIT_ID, habitId).apply();
    }
}
