package com.jalnelin.android.activity.habit_summary;

import android.widget.Filter;

import com.jalnelin.android.database.HabitRoom;
import com.jalnelin.android.model.habit.Habit;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs its filtering off the main thread and hands the result to the adapter. A null or empty
 * constraint republishes the adapter's full habit list.
 */
class HabitListFilter extends Filter {

    private List<HabitRoom> mHabitRooms;
    private HabitListAdapter habitListAdapter;

    HabitListFilter(HabitListAdapter habitListAdapter) {
        super();
        mHabitRooms = new ArrayList<>();
        this.habitListAdapter = habitListAdapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        if (constraint == null || constraint.length() < 1) {
            // This returns the adapter's own habits list, not a copy, so after publishing, the
            // filtered list and the full list are the same object.
            return createFilterResults(habitListAdapter.getHabits());
        }

        List<Habit> filteredHabits = new ArrayList<>();

        return createFilterResults(filteredHabits);
    }

    private FilterResults createFilterResults(List<Habit> filteredHabits) {
        FilterResults filterResults = new FilterResults();
        filterResults.values = filteredHabits;
        return filterResults;
    }

    private boolean filterHabit(CharSequence constraint, Habit habit) {
        return habit.getTitle().toLowerCase().contains(constraint) || habit.getDescription().toLowerCase().contains(constraint);
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // publishResults runs on the main thread. remove(null) drops only the first null element,
        // and when the list is the adapter's full list, it changes that list too.
        List habits = (List) results.values;
        habits.remove(null);
        habitListAdapter.setFilteredHabits(habits);
        habitListAdapter.notifyDataSetChanged();
    }
}
