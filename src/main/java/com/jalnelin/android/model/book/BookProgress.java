/*
 * Turns a book's habit counts into two whole percentages. Progress credits each active habit by
 * its own progress. Possible progress counts every active habit as done.
 */
package com.jalnelin.android.model.book;

import com.jalnelin.android.model.habit.UserHabit;

import java.util.Set;

public class BookProgress {
    private final int progress;
    private final int possibleProgress;

    BookProgress(int totalHabits, int completedHabits, Set<UserHabit> activeHabits) {

        // With nothing completed and nothing active, both values are 0 and no division happens.
        if (completedHabits == 0 && activeHabits.isEmpty()) {
            this.progress = 0;
            this.possibleProgress = 0;
        } else {
            this.progress = calculateProgress(totalHabits, completedHabits, activeHabits);
            this.possibleProgress = calculatePossibleProgress(totalHabits, activeHabits.size(), completedHabits);
        }
    }

    private int calculatePossibleProgress(double totalHabits, double activeHabits, int completedHabits) {
        double percent = ((activeHabits + completedHabits) / totalHabits) * 100;
        return (int) percent;
    }

    private int calculateProgress(double totalHabits, double completedHabits, Set<UserHabit> activeHabits) {
        // Example: 4 total, 1 completed and active habits at 50 and 20 give (0.5 + 0.2 + 1) / 4 *
        // 100 = 42.5, truncated to 42; possible progress is (2 + 1) / 4 * 100 = 75.
        double percent = ((sumOnListProgress(activeHabits) + completedHabits) / totalHabits) * 100;
        return (int) percent;
    }

    private double sumOnListProgress(Set<UserHabit> activeHabits) {
        double progress = 0;
        for (UserHabit habit : activeHabits) {
            progress += (double) habit.getProgress() / 100;
        }
        return progress;
    }

    public int getPossibleProgress() {
        return possibleProgress;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Because of truncation, partial progress below 1 percent still reports false here.
     */
    public boolean hasProgress() {
        return progress > 0;
    }

    @Override
    public String toString() {
        return "BookProgress: progress=" + progress;
    }
}
