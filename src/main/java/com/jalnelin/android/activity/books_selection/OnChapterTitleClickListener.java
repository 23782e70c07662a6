/*
 * Click handler that asks MainUserActivity to start exploring one chapter entry of a book. The
 * activity is held weakly, so a click after it is cleared does nothing.
 */
package com.jalnelin.android.activity.books_selection;

import android.view.View;

import com.jalnelin.android.activity.habit_summary.MainUserActivity;
import com.jalnelin.android.model.book.BookChaptersEntry;

import java.lang.ref.WeakReference;

public class OnChapterTitleClickListener implements View.OnClickListener {

  private WeakReference<MainUserActivity> context;
  private BookChaptersEntry bookChaptersEntry;
  private long bookId;

  OnChapterTitleClickListener(MainUserActivity context, BookChaptersEntry bookChaptersEntry, long bookId) {
    this.context = new WeakReference<>(context);
    this.bookChaptersEntry = bookChaptersEntry;
    this.bookId = bookId;
  }

  @Override
  public void onClick(View v) {
    if(this.context.get() != null) {
      this.context.get().startExploration(this.bookChaptersEntry, this.bookId);
    }
  }
}
