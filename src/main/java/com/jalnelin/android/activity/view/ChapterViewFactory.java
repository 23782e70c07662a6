/*
 * Builds the view for one book chapter page and wires its next and previous buttons.
 * createChapterDetailsView inflates the layout, renders the chapter title and HTML content, and
 * starts the chapter's habit presenters. The pager then passes the same view to
 * setListenersForChapterDetailsView, which shows only the buttons that have a listener.
 */
package com.jalnelin.android.activity.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jalnelin.android.R;
import com.jalnelin.android.activity.books_selection.BookChapterExplorationActivity;
import com.jalnelin.android.activity.books_selection.BookHabitPresenterFactory;
import com.jalnelin.android.model.book.BookChaptersEntry;

import org.sufficientlysecure.htmltextview.HtmlTextView;

public class ChapterViewFactory {
    public static View createChapterDetailsView(Context context, ViewGroup container, BookChaptersEntry bookChapterEntry) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false, so the container only supplies layout params and the caller adds
        // the view itself.
        View rootView = inflater.inflate(R.layout.chapter_view, container, false);
        fillChapterDetails(rootView, bookChapterEntry);
        presentChapterHabits(context, rootView, bookChapterEntry);
        return rootView;
    }

    private static void fillChapterDetails(View rootView, BookChaptersEntry bookChapterEntry) {
        // The title becomes an h3 heading above the chapter content, and both are rendered
        // together as HTML.
        String content = "<h3>" + bookChapterEntry.getTitle() + "</h3>" + bookChapterEntry.getContent();
        HtmlTextView textView = rootView.findViewById(R.id.textView);
        textView.setHtml(content);
        rootView.setTag(bookChapterEntry.getTitle());
    }

    private static void presentChapterHabits(Context context, View rootView, BookChaptersEntry bookChapterEntry) {
        // The context must be a BookChapterExplorationActivity, or the cast throws
        // ClassCastException.
        BookChapterExplorationActivity ctx = (BookChapterExplorationActivity) context;
        BookHabitPresenterFactory.createChapterHabitsPresenters(ctx, rootView, bookChapterEntry)
                .onCreate(context);
    }

    public static void setListenersForChapterDetailsView(View rootView, View.OnClickListener onClickNextButton, View.OnClickListener onClickPreviousButton) {
        Button nextButton = rootView.findViewById(R.id.buttonNext);
        Button previousButton = rootView.findViewById(R.id.buttonPrevious);
        // A null listener stands for a missing neighbouring chapter; INVISIBLE rather than GONE
        // keeps the button's space, so the other button does not shift.
        if (onClickNextButton != null) {
            nextButton.setVisibility(View.VISIBLE);
            nextButton.setOnClickListener(onClickNextButton);
        }
        else {
            nextButton.setVisibility(View.INVISIBLE);
        }

        if (onClickPreviousButton != null) {
            previousButton.setVisibility(View.VISIBLE);
            previousButton.setOnClickListener(onClickPreviousButton);
        }
        else {
            previousButton.setVisibility(View.INVISIBLE);
        }
    }
}
