/*
 * Hides a book category section while its adapter has no items and shows it again once items
 * appear. It reacts only to full data-change notifications.
 */
package com.jalnelin.android.activity.habit_summary;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

class BooksAdapterObserver extends RecyclerView.AdapterDataObserver {
  private final View categoryView;
  private final RecyclerView.Adapter adapter;

  BooksAdapterObserver(View categoryView, BookCollectionAdapter adapter) {
    this.categoryView = categoryView;
    this.adapter = adapter;
  }

  BooksAdapterObserver(View categoryView, BookListAdapter adapter) {
    this.categoryView = categoryView;
    this.adapter = adapter;
  }

  @Override
  public void onChanged() {
    super.onChanged();
    if (adapter.getItemCount() < 1) {
      categoryView.setVisibility(View.GONE);
    } else if (categoryView.getVisibility() == View.GONE) {
      categoryView.setVisibility(View.VISIBLE);
    }
  }
}
