/*
 * Runnable that refreshes the user's habits list on a fragment held by a weak reference, and does
 * nothing once that fragment has been collected.
 */
package com.jalnelin.android.activity.habit_summary;

import java.lang.ref.WeakReference;

class RefreshHabitsListCommand implements Runnable {

    private WeakReference<HabitsListFragment> habitsListFragment;

    RefreshHabitsListCommand(HabitsListFragment habitsListFragment) {
        this.habitsListFragment = new WeakReference<>(habitsListFragment);
    }

    @Override
    public void run() {
        if (habitsListFragment.get() != null) {
            habitsListFragment.get().refreshUserHabitsList();
        }
    }

}
