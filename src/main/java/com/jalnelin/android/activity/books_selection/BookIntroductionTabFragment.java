package com.jalnelin.android.activity.books_selection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.jalnelin.android.R;
import com.jalnelin.android.model.book.Book;

import org.sufficientlysecure.htmltextview.HtmlTextView;

/**
 *  Fragment that contains a detailed introduction of the book
 */
public class BookIntroductionTabFragment extends Fragment {

    /**
     * Null when the fragment is built through the no-argument constructor; the description is then
     * left unset.
     */
    private Book mBook = null;
    private HtmlTextView bookDescriptionView;

    /**
     * Boiler-plate fragment constructor, do not use me
     */
    public BookIntroductionTabFragment() {
    }

    /**
     * fragment constructor to take the book
     */
    public BookIntroductionTabFragment(Book book) {
        mBook = book;
    }


    /**
     * Sets the book description text
     */
    private void setDescription() {
        if (mBook != null) {
            bookDescriptionView.setHtml(mBook.getIntroduction());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_book_introducing_tab, container, false);
        bookDescriptionView = rootView.findViewById(R.id.bdBookDescription);
        // bookDescriptionView must be looked up before this, since setDescription writes into it.
        setDescription();
        return rootView;
    }


}
