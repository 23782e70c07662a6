/*
 * Supplies the pages of the habit-list pager, each a HabitsListFragment told through its arguments
 * which content type to show. getCount reports one page, so the pager asks only for position 0,
 * the actions list. getItem also maps 1 and 2 to principles and completed, and returns null for
 * any other position. getItemPosition refreshes existing pages in place instead of having them
 * rebuilt.
 */
package com.jalnelin.android.activity.habit_summary;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.jalnelin.android.BaseFragment;

public class YourListFragmentPageAdapter extends FragmentStatePagerAdapter {

    YourListFragmentPageAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment habitsListFragment = null;
        Bundle bundle = new Bundle();

        switch (position) {
            case 0:
                habitsListFragment = new HabitsListFragment();
                bundle.putString(HabitsListFragment.EXTRA_CONTENT_TYPE, HabitsListFragment.ContentType.actions.name());

                break;
            case 1:
                habitsListFragment = new HabitsListFragment();
                bundle.putString(HabitsListFragment.EXTRA_CONTENT_TYPE, HabitsListFragment.ContentType.principles.name());

                break;
            case 2:
                habitsListFragment = new HabitsListFragment();
                bundle.putString(HabitsListFragment.EXTRA_CONTENT_TYPE, HabitsListFragment.ContentType.completed.name());

                break;
        }

        // Skips setting arguments for unmapped positions, where no fragment was created.
        if (habitsListFragment != null) {
            habitsListFragment.setArguments(bundle);
        }

        return habitsListFragment;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Called for each live page after notifyDataSetChanged. The page refreshes itself through
        // updateView, and returning 0 rather than POSITION_NONE keeps the fragment instead of
        // destroying and recreating it.
        BaseFragment habitsListFragment = (BaseFragment)object;

        if (habitsListFragment != null) {
            habitsListFragment.updateView();
        }
        return 0;
    }
}
