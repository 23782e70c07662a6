/*
 * Fragment tab that shows the habits of one book as a list. On view creation it loads the book's
 * chapters from the repository and gathers their habits into a set. It then hands that set and the
 * bdHabitList layout to a presenter from BookHabitPresenterFactory, which fills the list. With no
 * book (the no-argument constructor), the inflated layout is returned empty.
 */
package com.jalnelin.android.activity.books_selection;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.jalnelin.android.R;
import com.jalnelin.android.model.book.Book;
import com.jalnelin.android.model.book.BookChapters;
import com.jalnelin.android.model.habit.Habit;
import com.jalnelin.android.model.habit.util.HabitUtils;
import com.jalnelin.android.repository.RepositoryFactory;

import java.util.HashSet;
import java.util.Set;

/**
 * Book - to list of habit
 */
public class BookHabitsTabFragment extends Fragment{
    private Context mContext;
    private Book mBook = null;

    private Set<Habit> actions;

    /**
     * Boiler-plate fragment constructor
     */
    public BookHabitsTabFragment() {
    }

    /**
     * fragment constructor to take the context and the book
     */
    public BookHabitsTabFragment(Context context, Book book) {
        mContext = context;
        mBook = book;
    }

    private void initHabits() {
        // Uses the context given to the constructor, not getContext(). With no stored chapters,
        // actions becomes an empty set rather than null, so the presenter is given a set whenever
        // this method has run.
        BookChapters bookChapters = RepositoryFactory.getBookChaptersRepository(mContext).load(mBook.getId());
        if(bookChapters!=null){
            actions = HabitUtils.extractHabitsFromBookChapters(RepositoryFactory.getHabitsRepository(mContext), bookChapters);
        } else{
            actions = new HashSet<>();
        }

    }

    /**
     * Fills the fragment's habit list
     *
     * @param rootView
     */
    private void setupActionListView(View rootView) {
        LinearLayout habitsListView = rootView.findViewById(R.id.bdHabitList);
        BookHabitsPresenter bookHabitsPresenter= BookHabitPresenterFactory.createBookHabitsPresenter(habitsListView,actions);
        // The presenter receives the context the fragment is attached to, which may differ from
        // mContext.
        bookHabitsPresenter.onCreate(getContext());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_book_habits_tab, container, false);
        // mBook is null only after the no-argument constructor, which Android uses when it
        // recreates a fragment. The list then stays empty.
        if (mBook!=null) {
            initHabits();
            setupActionListView(rootView);
        }
        return rootView;
    }

}
