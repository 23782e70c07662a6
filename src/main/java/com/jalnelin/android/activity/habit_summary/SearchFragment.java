/*
 * Shows the book search screen: a search box, a vertical list of trend terms, and a discover view
 * of books and habits that is built off the main thread and then added to a scrolling container.
 * Typing or submitting a query filters the discover view and hides the trends. Tapping a trend
 * puts it in the search box and submits it, which follows the same path. Clicks in the discover
 * view open book details in place, start habit exploration, or open the premium plans screen.
 */
package com.jalnelin.android.activity.habit_summary;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelin.android.BaseFragment;
import com.jalnelin.android.R;
import com.jalnelin.android.activity.books_selection.BookDetailsFragment;
import com.jalnelin.android.activity.exploration.BookHabitsExplorationActivity;
import com.jalnelin.android.activity.user.AllPremiumPlansActivity;
import com.jalnelin.android.repository.DiscoverViewUtils;

import java.util.List;

public class SearchFragment extends BaseFragment {
    public static final String TAG = "search.frag";

    private SearchView searchView;
    private ScrollView categoriesContainer;


    private DiscoverView createDiscoverView(Context context) {
        return new DiscoverView(context,
                new OnBookCardListener(),
                new OnHabitClickListener(),
                null,
                null,
                new OnLockClickListener(),
                null);
    }

    /**
     * Builds the discover view on a new thread and hands the addView call back to the container's
     * thread through post. The query listener is installed only after that view exists, so until
     * then typing neither filters nor hides the trends.
     */
    private void initBooks(final View view) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Quits when the fragment was detached before the thread ran, since building the
                // view needs a context.
                if (getContext() == null || !isAdded()) {
                    return;
                }
                final DiscoverView discoverView = createDiscoverView(getContext());
                searchView.setOnQueryTextListener(new OnBookQueryTextListener(discoverView, view));
                categoriesContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        categoriesContainer.addView(discoverView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                });
            }
        }).start();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);

        searchView = view.findViewById(R.id.booksSearchView);
        categoriesContainer = view.findViewById(R.id.categories_container);
        initBooks(view);

        // The trends list is filled right away, while the discover view may still be under
        // construction.
        trendListView(view, DiscoverViewUtils.getTrends(getContext()));
        return view;
    }

    @Override
    public void updateView() {
    }

    private void startPurchaseActivity() {
        Intent intent = new Intent(getActivity(), AllPremiumPlansActivity.class);
        startActivity(intent);
    }

    /**
     * Sends the habit both as a one-element id array and as the id to switch to, and starts the
     * activity with a scene transition from this activity.
     */
    void startExploration(Long habitId) {
        Intent explorationIntent = new Intent(getActivity(), BookHabitsExplorationActivity.class);
        long[] longArrayPrimitives = new long[]{habitId.longValue()};
        explorationIntent.putExtra(BookHabitsExplorationActivity.EXTRA_HABIT_ID_ARRAY, longArrayPrimitives);
        explorationIntent.putExtra(BookHabitsExplorationActivity.EXTRA_SWAP_TO_HABIT_ID, habitId);
        startActivity(explorationIntent, ActivityOptions.makeSceneTransitionAnimation(getActivity()).toBundle());
    }

    private void trendListView(View view, List<String> trends) {
        RecyclerView recyclerView = view.findViewById(R.id.trends);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        SnapToItem snapToItem = new SnapToItem(8);
        snapToItem.attachToRecyclerView(recyclerView);
        TrendsAdapter trendsAdapter = new TrendsAdapter(trends, new OnTrendClickListner());
        recyclerView.setAdapter(trendsAdapter);
    }

    private class OnHabitClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The clicked view's tag must hold the habit id as a Long.
            Long habitId = (Long) view.getTag();
            startExploration(habitId);
        }
    }

    private class OnTrendClickListner implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            String trend = (String) view.getTag();
            // Passing true submits the query, so onQueryTextSubmit hides the trends and filters
            // the discover view on the trend.
            searchView.setQuery(trend, true);
        }
    }

    private class OnBookCardListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Reads the book id from the card's tag, then shows its details in place of the search
            // container; the back stack entry lets Back return to the search screen.
            Long bookId = (Long) view.getTag();
            Bundle arguments = new Bundle();
            arguments.putLong(BookDetailsFragment.EXTRA_BOOK_ID, bookId);
            BookDetailsFragment bookDetailsFragment = new BookDetailsFragment();
            bookDetailsFragment.setArguments(arguments);
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_search_container, bookDetailsFragment, "book_details_activitt_from_search");
            transaction.addToBackStack(null);
            transaction.commit();

        }
    }

    private class OnLockClickListener implements View.OnClickListener {
        @Override
        public void onClick(View lock) {
            // Tapping a lock opens the list of premium plans.
            startPurchaseActivity();
        }
    }

}
