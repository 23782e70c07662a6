/*
 * Static helpers that inflate rows for a book page without attaching them, leaving the caller to
 * add them with its own layout params. The chapter title row shares one
 * OnChapterTitleClickListener between the whole row and its details text, so a tap on either is
 * handled alike. The about card shows the book introduction as HTML.
 */
package com.jalnelin.android.activity.books_selection;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelin.android.R;
import com.jalnelin.android.activity.habit_summary.MainUserActivity;
import com.jalnelin.android.model.book.Book;
import com.jalnelin.android.model.book.BookChaptersEntry;

import org.sufficientlysecure.htmltextview.HtmlTextView;

class BookPageViewFactory {

    static View createChapterTitleView(MainUserActivity mainUserActivity, BookChaptersEntry chapterEntry, ViewGroup bookHabitsListView, LayoutInflater inflater, boolean onlyChapterPresenter, long bookId) {
        // Inflating against the parent with attachToRoot false resolves the layout against it
        // while the caller decides where the row goes.
        View view= inflater.inflate(R.layout.chapter_title_view, bookHabitsListView, false);
        TextView chapterTitle= view.findViewById(R.id.chapterTitle);
        chapterTitle.setText(chapterEntry.getTitle());
        HtmlTextView chapterDetails= view.findViewById(R.id.chapterDetails);
        OnChapterTitleClickListener listener= new OnChapterTitleClickListener(mainUserActivity, chapterEntry, bookId);
        view.setOnClickListener(listener);
        chapterDetails.setOnClickListener(listener);
        // Do not show the chapter summary if we are from BA fragment
        if(onlyChapterPresenter){
            // GONE frees the details area, so the row shrinks to just its title.
            chapterDetails.setVisibility(View.GONE);
        }else{
            chapterDetails.setHtml(chapterEntry.getContent());
        }
        return view;
    }

    static View createAboutView(ViewGroup viewGroup, LayoutInflater inflater, Book book){
        View view= inflater.inflate(R.layout.book_about_view, viewGroup, false);
        HtmlTextView details= view.findViewById(R.id.aboutDetails);
        // Open the book's Amazon page on click
        view.setOnClickListener(new OnBookAboutClickListener(view, book.getAmazonUrl()));
        details.setHtml(book.getIntroduction());
        return view;
    }
}
