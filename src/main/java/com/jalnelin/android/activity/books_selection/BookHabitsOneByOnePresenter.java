/*
 * Renders a flat set of habits as rows in a LinearLayout, one row per non-null habit, with no
 * chapter structure. onCreate hands setup to the UI thread through a short-lived background
 * thread. setup builds each row with HabitViewFactory, picks a click listener for each habit from
 * its availability, and hides the divider on the last row. setup and getHabitIds both walk the
 * same habits set, so the id array given to each listener follows the set's iteration order.
 */
package com.jalnelin.android.activity.books_selection;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.jalnelin.android.R;
import com.jalnelin.android.activity.habit_summary.MainUserActivity;
import com.jalnelin.android.activity.view.HabitViewFactory;
import com.jalnelin.android.model.event.EventLogger;
import com.jalnelin.android.model.habit.Habit;
import com.jalnelin.android.model.habit.util.HabitUtils;

import java.util.Iterator;
import java.util.Set;

class BookHabitsOneByOnePresenter implements BookHabitsPresenter {
    private final Set<Habit> habits;
    private LinearLayout bookHabitsListView;

    BookHabitsOneByOnePresenter(LinearLayout bookHabitsListView, Set<Habit> habits){
        this.bookHabitsListView= bookHabitsListView;
        this.habits= habits;
    }


    /**
     * Habits not available to the user get a NonPremiumUserClick listener. Available ones get
     * GoToExplorationOnHabitClick with the habit id plus the ids of the whole set. getHabitIds
     * runs again for each available habit, so each listener holds its own array.
     */
    private View.OnClickListener createOnBookHabitClickListener(final Context context, Habit habit) {
        if (!HabitUtils.isHabitAvailableToUser(context, habit.getId())) {
            return new NonPremiumUserClick(context);
        }else{
            return new GoToExplorationOnHabitClick(context, habit.getId(), getHabitIds());
        }
    }

    /**
     * Copies ids in the set's iteration order. The loop is bounded by the size read up front, so a
     * set of three habits calls next exactly three times and could return {4, 9, 2}.
     */
    private long[] getHabitIds() {
        long[] habitsLocal= new long[habits.size()];
        Iterator<Habit> iter= habits.iterator();
        for (int i = 0; i < habitsLocal.length; i++) {
            Habit currentHabit= iter.next();
            habitsLocal[i]= currentHabit.getId();
        }
        return habitsLocal;
    }

    /**
     * Fill habit list view and log the time it took
     * */
    private void setup(final Context context) {
        // Start time for the duration logged at the end of setup.
        long t1= System.currentTimeMillis();
        int index= 0;
        for(Habit habit: habits){
            // Null entries are skipped and do not advance index, so row positions stay contiguous
            // (0, 1, 2…) for the rows actually added.
            if(habit==null) continue;
            // hearted is the inverse of availability: it is true when the user may not open this
            // habit.
            boolean hearted= !HabitUtils.isHabitAvailableToUser(context, habit.getId());

            View habitView= HabitViewFactory.createChapterHabitView(context, habit, bookHabitsListView, hearted, index);

            View.OnClickListener onClickListener= createOnBookHabitClickListener(context, habit);
            habitView.setOnClickListener(onClickListener);
            bookHabitsListView.addView(habitView);
            index++;
        }
        // Hide the divider on the last row
        if(bookHabitsListView.getChildCount()>0) {
            // The child-count check covers an empty set. The divider is looked up on the last
            // added row, so the row layout must contain hsDividerLine.
            View child = bookHabitsListView.getChildAt(bookHabitsListView.getChildCount() - 1);
            // get the divider and hide it
            View dividerLine = child.findViewById(R.id.hsDividerLine);
            dividerLine.setVisibility(View.INVISIBLE);
        }
        EventLogger.debugInfoLog("Presenter SETUP: "+(System.currentTimeMillis()-t1));
    }

    @Override
    public void onCreate(final Context context){
        // Both branches do the same work and differ only in the cast used to reach runOnUiThread.
        // Any context that is not a MainUserActivity must therefore be a
        // BookChapterExplorationActivity.
        if( context instanceof MainUserActivity) { // From MA the book tab
            // create the view in a separate thread to be asynchronous
            if(bookHabitsListView!=null){
                // The background thread only posts setup back to the UI thread, so the rows are
                // built on the UI thread after onCreate has returned, not during it.
                new Thread(new Runnable(){
                    @Override
                    public void run(){
                        ((MainUserActivity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setup(context);
                            }
                        });
                    }
                }).start();
            }
        }else{ // From BEA
            // create the view in a separate thread to be asynchronous
            if(bookHabitsListView!=null) {
                new Thread(new Runnable(){
                    @Override
                    public void run(){
                        ((BookChapterExplorationActivity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setup(context);
                            }
                        });
                    }
                }).start();
            }
        }

    }

}
