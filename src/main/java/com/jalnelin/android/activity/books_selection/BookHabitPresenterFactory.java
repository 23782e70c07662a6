/*
 * Builds presenters that list a book's habits into a given LinearLayout. One method produces a
 * chapter-structured presenter for a whole book, and another a one-by-one presenter for a set of
 * habits. The chapter variant pulls a chapter's habits from the repository, shows or hides the
 * chapter's habits label, and delegates to the one-by-one builder.
 */
package com.jalnelin.android.activity.books_selection;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.jalnelin.android.R;
import com.jalnelin.android.model.book.Book;
import com.jalnelin.android.model.book.BookChapters;
import com.jalnelin.android.model.book.BookChaptersEntry;
import com.jalnelin.android.model.habit.Habit;
import com.jalnelin.android.model.habit.util.HabitUtils;
import com.jalnelin.android.model.repository.HabitsRepository;
import com.jalnelin.android.repository.RepositoryFactory;

import java.util.Set;
import java.util.TreeMap;

public  class BookHabitPresenterFactory {

     public static BookHabitsPresenter createChapterActionsPresenter(Context context,
                                                                    LinearLayout actionLayout,
                                                                    BookChapters bookChapters, Book book, boolean hasRelatedSkills) {
        // Both branches give an empty TreeMap, so hasRelatedSkills changes only the flag the
        // presenter itself receives.
        TreeMap<Long, Habit> chaptersActions;
        if (hasRelatedSkills) {
            chaptersActions = new TreeMap<>();
        } else {
            chaptersActions = new TreeMap<>();
        }
        return new BookHabitsWithStructurePresenter(actionLayout, bookChapters, chaptersActions, book, hasRelatedSkills);
    }

    static BookHabitsPresenter createBookHabitsPresenter(LinearLayout actionsLayout, Set<Habit> habits) {
        return new BookHabitsOneByOnePresenter(actionsLayout, habits);
    }


    static public BookHabitsPresenter createChapterHabitsPresenters(BookChapterExplorationActivity bookChapterExplorationActivity,
                                                                    View chapterView, BookChaptersEntry chapter) {

        HabitsRepository repository = RepositoryFactory.getHabitsRepository(bookChapterExplorationActivity);
        View actionsLabel = chapterView.findViewById(R.id.chapterActionsLabel);
        LinearLayout actionLayout = chapterView.findViewById(R.id.chapterActionList);
        // The chapter's habits are resolved through the habits repository, which is obtained with
        // the activity as its context.
        Set<Habit> chapterActions = HabitUtils.extractHabitsFromChapter(repository, chapter);

        // The label is shown only when the chapter has at least one habit; with none it is set to
        // GONE, while the presenter still receives the empty set.
        if(!chapterActions.isEmpty()) {
            actionsLabel.setVisibility(View.VISIBLE);
        } else {
            actionsLabel.setVisibility(View.GONE);
        }

        return createBookHabitsPresenter(actionLayout, chapterActions);
    }

}
