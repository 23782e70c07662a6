package com.jalnelin.android.activity.books_selection;

import android.view.View;

// Back button handler of BookDetailsFragment
public final class BookDetailsBackClickListener implements View.OnClickListener {

  private final BookDetailsFragment fragment;

  public BookDetailsBackClickListener(BookDetailsFragment fragment) {

    this.fragment = fragment;
  }

  @Override
  public final void onClick(View view) {

    BookDetailsFragment._lambda$onCreateView$0(fragment, view);
  }
}
