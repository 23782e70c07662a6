/*
 * Hosts a ViewPager of habit lists under a top tab bar with a sliding indicator, plus a settings
 * button that swaps in a settings fragment. onCreateView builds the pager and tab buttons first.
 * When arguments are present, it then moves the pager to the page that fits a newly added habit.
 * Scrolling the pager drives both the indicator's left margin and which tab button is highlighted,
 * while tapping a tab pages to that button's index in tabButtons. On resume and on updateView the
 * fragment resets the status bar color and tells the pager adapter its data changed, which
 * refreshes the pages.
 */
package com.jalnelin.android.activity.habit_summary;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.common.collect.Sets;
import com.jalnelin.android.BaseFragment;
import com.jalnelin.android.R;
import com.jalnelin.android.activity.books_selection.TopTabBarButtons;
import com.jalnelin.android.model.habit.Habit;
import com.jalnelin.android.repository.RepositoryFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class YourListFragment extends BaseFragment {

    public static final String TAG = "your.list.frag";

    private ImageView mSetingsIV;

    private View topTabBar;
    private View topTabIndicator;

    private List<TextView> tabButtons;
    private ViewPager      fragmentViewPager;
    private TopTabBarButtons topTabBarButtons;

    /**
     * Determines width of the tab bar indicator taking
     * this value from the text view width.
     *
     * @return          width of the tab bar indicator.
     */
    private int getIndicatorWidth() {
        // Returns 0 until the tab buttons exist and the first button's text has been laid out,
        // since getLayout() is null before layout.
        if (tabButtons == null || tabButtons.get(0).getLayout() == null) {
            return 0;
        }
        return tabButtons.get(0).getLayout().getWidth();
    }

    /**
     * Looks the habit up through a one-element id set and uses the first match. Principle habits
     * go to page 1 and all others to page 0. The id is expected to match a stored habit.
     */
    private void handleAddedHabit(long addedHabitId) {
        Iterator<Habit> matchedHabitIterator = RepositoryFactory.getHabitsRepository(getContext())
                .getAllHabitsById(Sets.newHashSet(addedHabitId))
                .iterator();

        Habit matchedHabit = matchedHabitIterator.next();

        if (matchedHabit.isPrinciple()) {
            fragmentViewPager.setCurrentItem(1);
        } else {
            fragmentViewPager.setCurrentItem(0);
        }
    }

    /**
     * Initializes top tab bar.
     *
     * @param view - fragment's view.
     */
    private void initTopBarButtons(View view) {
        TextView hsActionListButton    = view.findViewById(R.id.hsActionListButton);

        // Holds a single button; its index in this list is the page index OnTabClickListener
        // passes to the pager.
        tabButtons = new ArrayList<>();

        tabButtons.add(hsActionListButton);

        for (View btn : tabButtons) {
            btn.setOnClickListener(new OnTabClickListener());
        }

        int inactiveTabButtonColor = getResources().getColor(R.color.inactiveTopTabButton);
        int activeTabButtonColor   = getResources().getColor(R.color.activeTopTabButton);

        topTabBarButtons = new TopTabBarButtons(tabButtons, activeTabButtonColor, inactiveTabButtonColor);
    }

    /**
     * Initializes view pager.
     *
     * @param view - fragment's view.
     */
    private void initViewPager(View view) {
        fragmentViewPager = view.findViewById(R.id.hsFragmentViewPager);

        // The child fragment manager makes the page fragments belong to this fragment rather than
        // to the activity.
        fragmentViewPager.setAdapter(new YourListFragmentPageAdapter(getChildFragmentManager()));
        fragmentViewPager.addOnPageChangeListener(new OnCustomPageChangeListener());
    }

    /**
     * Initializes all the necessary views for the fragment.
     *
     * @param view - fragment's view.
     */
    private void initializeViews(View view) {
        topTabBar       = view.findViewById(R.id.hsTopTabBar);
        topTabIndicator = view.findViewById(R.id.hsTabBarIndicator);

        initViewPager(view);
        initTopBarButtons(view);

        mSetingsIV = view.findViewById(R.id.settings_image_view);
        mSetingsIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSettingsFragment();
            }
        });
    }

    /**
     * Sets appropriate status bar color.
     */
    private void setupSystemBarColor() {
        int colorId = R.color.standardHeaderBackground;

        // The status bar color is set only on Android M (API 23) and newer; older versions keep
        // their current color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getContext(), colorId));
        }
    }

    private void showSettingsFragment() {
        SettingsFragment settingsFragment = new SettingsFragment();

        // Replaces whatever occupies the activity's main layout, and the back stack entry lets
        // Back return to this list.
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.main_layout, settingsFragment, "findThisFragment")
                .addToBackStack(null)
                .commit();
    }

    /**
     * Updates indicator position.
     *
     * @param maskedCurrentTabNumber current active tab number
     */
    private void updateIndicatorPosition(float maskedCurrentTabNumber) {
        if (topTabIndicator != null) {
            // Example: mid-swipe at position 0 with offset 0.5 and an indicator 120 px wide gives
            // a left margin of 60 px. Fresh 2 px-high params, as wide as the first tab's text, are
            // built on each call and pinned to the tab bar's bottom.
            int newIndicatorMarginLeft = Math.round(maskedCurrentTabNumber * topTabIndicator.getWidth());

            RelativeLayout.LayoutParams indicatorParams = new RelativeLayout.LayoutParams(getIndicatorWidth(), 2);

            indicatorParams.setMargins(newIndicatorMarginLeft, 0, 0, 0);
            indicatorParams.addRule(RelativeLayout.ALIGN_BOTTOM, topTabBar.getId());

            topTabIndicator.setLayoutParams(indicatorParams);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View containerView = inflater.inflate(R.layout.fragment_your_list, container, false);

        initializeViews(containerView);

        // Must run after initializeViews, because handleAddedHabit moves the pager created there.
        if (getArguments() != null) {
            handleAddedHabit(getArguments().getLong(MainUserActivity.EXTRA_ADDED_HABIT_ID));
        }

        return containerView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Makes the pager ask its pages to refresh their content.
        fragmentViewPager.getAdapter().notifyDataSetChanged();
        setupSystemBarColor();
    }

    @Override
    public void updateView() {
        setupSystemBarColor();

        // notifyDataSetChanged makes the adapter call getItemPosition for each live page, which is
        // where the pages refresh themselves.
        fragmentViewPager.getAdapter().notifyDataSetChanged();
    }

    /**
     * Custom on tab click listener.
     */
    private class OnTabClickListener implements View.OnClickListener {
        public void onClick(View view) {
            int buttonIndex = tabButtons.indexOf(view);

            fragmentViewPager.setCurrentItem(buttonIndex);
        }
    }

    /**
     * Custom on page change listener.
     */
    private class OnCustomPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Position plus offset gives a fractional tab number. Rounding highlights the tab that
            // is more than half in view, so 0.6 selects tab 1.
            float maskedCurrentTabNumber = position + positionOffset;

            updateIndicatorPosition(maskedCurrentTabNumber);
            topTabBarButtons.tabChangedTo(Math.round(maskedCurrentTabNumber));
        }

        /**
         * Left empty because both the highlight and the indicator are already updated continuously
         * in onPageScrolled.
         */
        public void onPageSelected(int position) {}

        public void onPageScrollStateChanged(int state) {}
    }
}
