/*
 * Click handler that starts a habit exploration on the activity that created it, held through a
 * weak reference. The first constructor takes a book id and a habit id; the second takes a habit
 * id and a sequence of habit ids to display. The context decides whether a MainUserActivity or a
 * BookChapterExplorationActivity is stored. onClick chooses the MainUserActivity overload by
 * whether bookId is nonzero, and passes all three values to the chapter activity.
 */
package com.jalnelin.android.activity.books_selection;

import android.content.Context;
import android.view.View;

import com.jalnelin.android.activity.habit_summary.MainUserActivity;

import java.lang.ref.WeakReference;

class GoToExplorationOnHabitClick implements View.OnClickListener {

  private WeakReference<MainUserActivity> bookDetailsContext;
  private WeakReference<BookChapterExplorationActivity> chapterExplorationContext;
  private long bookId;
  private long habitId;
  private long[] habitsToDisplay;

  GoToExplorationOnHabitClick(Context context, long bookId, long habitId) {
    if (context instanceof MainUserActivity) {
      this.bookDetailsContext = new WeakReference<>((MainUserActivity) context);
    } else {
      // Any context that is not a MainUserActivity is cast to BookChapterExplorationActivity, so
      // another type throws here.
      this.chapterExplorationContext = new WeakReference<>((BookChapterExplorationActivity) context);
    }
    this.bookId = bookId;
    this.habitId = habitId;
  }

  /**
   * bookId stays 0 with this constructor, which is what sends onClick to the sequence overload.
   */
  GoToExplorationOnHabitClick(Context context, long habitId, long[] habitExplSeq) {
    if (context instanceof MainUserActivity) {
      this.bookDetailsContext = new WeakReference<>((MainUserActivity) context);
    }else {
      this.chapterExplorationContext = new WeakReference<>((BookChapterExplorationActivity) context);
    }
    this.habitsToDisplay = habitExplSeq;
    this.habitId = habitId;
  }

  @Override
  public void onClick(View v) {
    // A nonzero bookId marks the first constructor.
    if(bookDetailsContext != null && bookId != 0) {
      bookDetailsContext.get().startExploration(bookId, habitId);
    }else if (bookDetailsContext != null) {
      bookDetailsContext.get().startExploration(habitId, habitsToDisplay);
    } else if (chapterExplorationContext != null) {
      // The chapter activity always receives all three values: bookId is 0 after the second
      // constructor, and habitsToDisplay is null after the first.
      chapterExplorationContext.get().startExploration(bookId, habitId, habitsToDisplay);
    }
  }
}
