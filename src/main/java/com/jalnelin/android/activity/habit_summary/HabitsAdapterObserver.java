package com.jalnelin.android.activity.habit_summary;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Hides a category view while its adapter has no items and shows it again once items return.
 */
class HabitsAdapterObserver extends RecyclerView.AdapterDataObserver {

    private final View categoryView;

    private final RecyclerView.Adapter adapter;

    HabitsAdapterObserver(View categoryView, BookCollectionAdapter adapter) {
        this.categoryView = categoryView;
        this.adapter = adapter;
    }

    HabitsAdapterObserver(View categoryView, HabitListAdapter adapter) {
        this.categoryView = categoryView;
        this.adapter = adapter;
    }

    @Override
    public void onChanged() {
        super.onChanged();
        // Only onChanged is handled, so notifyDataSetChanged (as used by HabitListFilter) updates
        // visibility but per-item notifications do not. A view that is INVISIBLE rather than GONE
        // is left as it is.
        if (adapter.getItemCount() < 1) {
            categoryView.setVisibility(View.GONE);
        } else if (categoryView.getVisibility() == View.GONE) {
            categoryView.setVisibility(View.VISIBLE);
        }
    }

}
