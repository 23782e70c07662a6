/*
 * Removes the current habit from the exploration screen when the confirmation dialog is clicked.
 * It holds the activity only weakly, so a pending dialog does not keep it alive, and a click after
 * the activity is gone does nothing.
 */
package com.jalnelin.android.activity.exploration;

import android.content.DialogInterface;

import java.lang.ref.WeakReference;

class ConfirmRemoveHabitListener implements DialogInterface.OnClickListener {

    private WeakReference<BookHabitsExplorationActivity> bookHabitsExplorationActivity;

    ConfirmRemoveHabitListener(BookHabitsExplorationActivity bookHabitsExplorationActivity) {
        this.bookHabitsExplorationActivity = new WeakReference<>(bookHabitsExplorationActivity);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The reference is read twice; it is checked for null before removeHabit is called.
        if (bookHabitsExplorationActivity.get() != null) {
            bookHabitsExplorationActivity.get().removeHabit();
        }
    }
}
