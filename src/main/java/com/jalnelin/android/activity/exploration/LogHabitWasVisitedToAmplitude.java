/*
 * Logs a habit-visited event each time the pager selects a page. The page position maps to a habit
 * id captured when the listener is built. Scroll callbacks are ignored, so the first page shown
 * must be logged by the caller.
 */
package com.jalnelin.android.activity.exploration;

import androidx.viewpager.widget.ViewPager;

import com.jalnelin.android.model.event.EventLogger;
import com.jalnelin.android.model.habit.Habit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * {@link ViewPager.OnPageChangeListener} that logs events to
 * Amplitude according to the habit swiped on.
 * */

class LogHabitWasVisitedToAmplitude implements ViewPager.OnPageChangeListener {

    /**
     * Ids are copied in the collection's iteration order, so positions match only if that order is
     * the pager's page order. Later changes to the collection are not seen.
     */
    private final List<Long> habitsIds;
    private final EventLogger eventLogger;
    /**
     * Passed unchanged with every event.
     */
    private final boolean areHabitsOnList;

    LogHabitWasVisitedToAmplitude(Collection<Habit> habits,
                                    EventLogger eventLogger, boolean areHabitsOnList) {
        habitsIds = new ArrayList<>(habits.size());
        this.eventLogger = eventLogger;
        for(Habit habit : habits) {
            habitsIds.add(habit.getId());
        }
        this.areHabitsOnList = areHabitsOnList;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Unused.
    }

    @Override
    public void onPageSelected(int position) {
        // A position past the captured list throws IndexOutOfBoundsException.
        eventLogger.logVisitedHabit(habitsIds.get(position), areHabitsOnList);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Unused.
    }
}
