/*
 * Keeps the book page's tab fragments and titles in two parallel lists, filled through addFragment
 * before the pager reads them back by position.
 */
package com.jalnelin.android.activity.books_selection;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The book page's tabs: the pages in the order added, their titles shown by the TabLayout.
 */
public class BookPageTabAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public BookPageTabAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    /**
     * Appends to both lists together, so position i in each refers to the same tab.
     */
    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // The pager shows one tab per fragment added, in the order they were added.
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
