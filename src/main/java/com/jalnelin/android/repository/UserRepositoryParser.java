/*
 * Maps habit, completed-habit and vote models to ContentValues keyed by database column names, for
 * inserts and updates. The create values for a user habit are the update values plus habit_id, so
 * the key column is set only on insert.
 */
package com.jalnelin.android.repository;

import android.content.ContentValues;

import com.google.gson.Gson;
import com.jalnelin.android.model.habit.CompletedHabit;
import com.jalnelin.android.model.habit.UserHabit;
import com.jalnelin.android.model.habit.verification.UserHabitVote;

class UserRepositoryParser {

    ContentValues getCompletedHabitCreate(CompletedHabit completedHabit) {
        ContentValues values = new ContentValues();

        values.put("habit_id", completedHabit.getHabitId());
        values.put("timestamp", completedHabit.getTimestamp());
        return values;
    }

    ContentValues getUserHabitUpdateValues(UserHabit userHabit) {
        ContentValues values = new ContentValues();

        values.put("create_time", userHabit.getCreateTime());
        // The progress value goes into the progress_float column, and the progress column is not
        // written here.
        values.put("progress_float", userHabit.getProgress());
        values.put("user_note", userHabit.getUserNote());
        values.put("total_to_repeat", userHabit.getTotalToRepeat());
        values.put("last_vote", userHabit.getLastVote());
        // The notification times are stored as a single JSON string column.
        String jsonCurrentNotificationTimes = new Gson().toJson(userHabit.getPushNotificationTime());
        values.put("push_notification_time", jsonCurrentNotificationTimes);

        return values;
    }

    ContentValues getUserHabitVoteValues(UserHabitVote userHabitVote) {
        ContentValues values = new ContentValues();

        values.put(UserHabitVoteContract.FeedEntry.COLUMN_NAME_HABIT_ID, userHabitVote.getHabitId());
        // Stores the enum ordinal, so reordering the enum's constants would change the meaning of
        // votes already stored.
        values.put(UserHabitVoteContract.FeedEntry.COLUMN_NAME_VOTE, userHabitVote.getVote().ordinal());
        values.put(UserHabitVoteContract.FeedEntry.COLUMN_NAME_TIMESTAMP, userHabitVote.getTimestamp());
        return values;
    }

    ContentValues parseUserHabitCreateValues(UserHabit userHabit) {
        ContentValues map = getUserHabitUpdateValues(userHabit);
        map.put("habit_id", userHabit.getHabitId());

        return map;
    }
}
