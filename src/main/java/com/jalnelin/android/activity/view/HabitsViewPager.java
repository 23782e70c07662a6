/*
 * Shows one full habit detail page per habit in a swipeable pager, and offers navigation, lookup
 * by id and removal of habits. Pages are built on demand by
 * HabitViewFactory.createHabitDetailsView through the inner CustomPagerAdapter, which holds the
 * habit list. Most methods cast getAdapter() without a null check, so addHabits must run before
 * them; only hasNext and hasPrevious handle a missing adapter.
 */
package com.jalnelin.android.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalnelin.android.model.habit.Habit;
import com.jalnelin.android.model.habit.util.HabitUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class HabitsViewPager extends ViewPager {

    public HabitsViewPager(Context context) {
        super(context);
    }

    public HabitsViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void shiftPager(int offset){
        this.setCurrentItem(this.getCurrentItem()+offset,true);
    }

    /**
     * Copies the collection into a new list so that the adapter's null removal and later removals
     * do not change the caller's collection.
     */
    public void addHabits(Collection<Habit> habits) {
        CustomPagerAdapter pagerAdapter = new CustomPagerAdapter(new ArrayList<>(habits));
        setAdapter(pagerAdapter);
    }

    /**
     * The current item index is used directly as an index into the adapter's list.
     */
    public long getCurrentHabitId() {
        return ((CustomPagerAdapter) this.getAdapter()).getHabitIdAt(this.getCurrentItem());
    }

    /**
     * Returns the adapter's own list, so later removals show in it.
     */
    public List<Habit> getHabits(){
        return ((CustomPagerAdapter) this.getAdapter()).getHabits();
    }

    /**
     * The last valid index is count minus one; for example, with 3 habits and the current item at
     * 2 there is no next page.
     */
    public boolean hasNext() {
        return (this.getAdapter() != null) && this.getCurrentItem() < (this.getAdapter().getCount() -1);
    }

    public boolean hasPrevious() {
        return (this.getAdapter() != null) &&  this.getCurrentItem() > 0;
    }

    public boolean isEmpty() {
        return this.getAdapter().getCount() < 1;
    }

    public void next(){
        if(hasNext()) {
            shiftPager(+1);
        }
    }

    public void previous(){
       shiftPager(-1);
    }

    /**
     * Every page reports POSITION_NONE, so after notifyDataSetChanged the pager rebuilds all pages
     * from the shortened list.
     */
    public void removeHabit(long id) {
        int habitIndex = ((CustomPagerAdapter) this.getAdapter()).getHabitIndexByHabitId(id);
        ((CustomPagerAdapter) this.getAdapter()).removeHabitAt(habitIndex);
        this.getAdapter().notifyDataSetChanged();
    }

    /**
     * The flag is read in instantiateItem, so it only affects pages built after this call.
     */
    public void setForVerification(boolean isForVerification) {
        ((CustomPagerAdapter)this.getAdapter()).isForVerification = isForVerification;
    }

    public void swapToHabitWithId(long habitId) {
        this.setCurrentItem(((CustomPagerAdapter) this.getAdapter()).getHabitIndexByHabitId(habitId));
    }

    private class CustomPagerAdapter extends PagerAdapter {

        List<Habit> habits;
        private boolean isForVerification = false;

        CustomPagerAdapter(List<Habit> habits) {
            this.habits = habits;
            HabitUtils.removeNullValues(this.habits);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return habits.size();
        }

        long getHabitIdAt(int index) {
            return habits.get(index).getId();
        }

        /**
         * Returns the first position whose id matches. When no habit matches it returns 0, the
         * same index as the first habit.
         */
        int getHabitIndexByHabitId(long habitId) {
            int habitIndex = 0;
            for (int i = 0; i < habits.size(); i++) {
                if (habits.get(i).getId().equals(habitId)) {
                    habitIndex = i;
                    break;
                }
            }
            return habitIndex;
        }

        public List<Habit> getHabits() {
            return habits;
        }

        /**
         * POSITION_NONE makes the pager destroy and rebuild every page on notifyDataSetChanged, so
         * a removed habit's page disappears and the remaining pages shift into place.
         */
        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View habitPageView = HabitViewFactory
                    .createHabitDetailsView(
                            HabitsViewPager.this.getContext(),
                            container,
                            this.habits.get(position),
                            isForVerification);
            container.addView(habitPageView);
            return habitPageView;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        void removeHabitAt(int index) {
            this.habits.remove(index);
        }

    }


}
