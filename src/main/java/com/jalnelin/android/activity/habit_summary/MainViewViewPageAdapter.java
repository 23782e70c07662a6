/*
 * Supplies the three fragments of the main ViewPager and optionally hands page 0 a habit id to
 * show.
 */
package com.jalnelin.android.activity.habit_summary;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.jalnelin.android.BaseFragment;
import com.jalnelin.android.activity.paths.PathwaysFragment;
import com.jalnelin.android.model.book.BookCategory;

import java.util.List;

/**
 * Three fixed pages: 0 YourListFragment, 1 EditBooksFragment, 2 PathwaysFragment. These indices
 * must stay in step with showFragment, logVisiblePage and onPageSelected. A habit to show is
 * handed to YourListFragment as its "extra.added.habit.id" argument.
 */
class MainViewViewPageAdapter extends FragmentStatePagerAdapter {

    /**
     * Null unless the three-argument constructor was used, in which case page 0 gets no arguments.
     */
    private Long habitToShow;

    MainViewViewPageAdapter(FragmentManager fm, Long habitToShow, List<BookCategory> bookCategories) {
        // Only the page on screen is resumed, and the others stop at STARTED, so a page's onResume
        // runs when it becomes current.
        super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.habitToShow = habitToShow;
    }

    MainViewViewPageAdapter(FragmentManager fm, List<BookCategory> bookCategories) {
        super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public Fragment getItem(int position) {

        // Stays null for any position other than 0, 1 or 2; getCount keeps requests within that
        // range.
        BaseFragment fragment = null;

        switch (position) {
            case 0: {
                fragment = new YourListFragment();
                if (habitToShow != null) {
                    Bundle bundle = new Bundle();
                    bundle.putLong(MainUserActivity.EXTRA_ADDED_HABIT_ID, habitToShow);
                    fragment.setArguments(bundle);
                }
                break;
            }
            case 1: {
                fragment = new EditBooksFragment();
                break;
            }

            case 2: {
                fragment = new PathwaysFragment();
                break;
            }
        }

        return fragment;
    }


    @Override
    public int getItemPosition(Object object) {
        BaseFragment fragment = (BaseFragment) object;
        if (fragment != null) {
            fragment.updateView();
        }
        return super.getItemPosition(object);
    }
}
