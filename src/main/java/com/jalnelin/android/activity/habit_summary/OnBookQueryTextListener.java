/*
 * Keeps the search results and the trends list in step with the search box: every submitted or
 * edited query is passed to the discover view as a filter, and the trends list with its header is
 * shown only while the query is null or empty.
 */
package com.jalnelin.android.activity.habit_summary;

import android.view.View;

import androidx.appcompat.widget.SearchView;

import com.jalnelin.android.R;

class OnBookQueryTextListener implements SearchView.OnQueryTextListener {

    private DiscoverView discoverView;
    private View view;

    OnBookQueryTextListener(DiscoverView discoverView, View view) {
        this.discoverView = discoverView;
        this.view = view;
    }

    private void setTrendsView(boolean trendsViewIsVisible) {
        // With no root view, the trend widgets are left as they are.
        if (view != null) {
            view.findViewById(R.id.trends).setVisibility(trendsViewIsVisible ? View.VISIBLE : View.GONE);
            view.findViewById(R.id.trendsHeader).setVisibility(trendsViewIsVisible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        setTrendsView(query == null || query.equals(""));
        discoverView.applySearchFilter(query);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        setTrendsView(query == null || query.equals(""));
        discoverView.applySearchFilter(query);
        return false;
    }
}
