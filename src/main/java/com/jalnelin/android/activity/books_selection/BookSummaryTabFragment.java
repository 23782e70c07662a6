/*
 * Fragment tab that lists a book's chapter titles and summaries. onCreateView first binds the
 * no-summary message, then loads the chapters and hides that message if any chapter has a
 * non-empty title. It passes the chapters, the book and a true flag to
 * BookHabitPresenterFactory.createChapterActionsPresenter, whose presenter fills bdChapterList.
 * When loading throws or finds nothing, the list stays empty and the message stays visible.
 */
package com.jalnelin.android.activity.books_selection;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalnelin.android.R;
import com.jalnelin.android.model.book.Book;
import com.jalnelin.android.model.book.BookChapters;
import com.jalnelin.android.model.book.BookChaptersEntry;
import com.jalnelin.android.repository.RepositoryFactory;

/**
 *  Fragment that lists the chapter summaries of the book
 */
public class BookSummaryTabFragment extends Fragment {

    private Context mContext;
    private Book mBook = null;
    private TextView noSummaryMessage;

    /**
     * Boiler-plate fragment constructor, do not use me
     */
    public BookSummaryTabFragment() {
    }

    /**
     * fragment constructor to take the context and the book
     */
    BookSummaryTabFragment(Context context, Book book) {
        mContext = context;
        mBook = book;
    }


    private BookChapters initChapters(){
        // Any exception, including one from a null mBook, yields null, so the tab shows only the
        // message. noSummaryMessage must be bound before this runs.
        try{
            BookChapters bookChapters= RepositoryFactory.getBookChaptersRepository(mContext).load(mBook.getId());
            if(bookChapters !=null) {
                for(BookChaptersEntry entry: bookChapters.getChapters()){
                    // One chapter with a non-empty title is enough to hide the message; it is
                    // never shown again here.
                    if(!entry.getTitle().equals("")) {
                        noSummaryMessage.setVisibility(View.GONE);
                    }
                }
            }
            return bookChapters;
        }catch(Exception e){
            return null;
        }
    }

    private void setupActionListView(View rootView) {
        BookChapters chapters= initChapters();
        if(chapters!=null) {
            ViewGroup habitsListView = rootView.findViewById(R.id.bdChapterList);
            // The factory is given mContext, while onCreate receives getContext(), the context the
            // fragment is attached to.
            BookHabitsPresenter bookHabitsPresenter = BookHabitPresenterFactory.createChapterActionsPresenter(mContext, (LinearLayout) habitsListView, chapters, mBook, true);
            bookHabitsPresenter.onCreate(getContext());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_book_summary_tab, container, false);
        // Bound before setupActionListView, because initChapters changes this view's visibility.
        noSummaryMessage=rootView.findViewById(R.id.no_summary_message);
        setupActionListView(rootView);
        return rootView;
    }
}
