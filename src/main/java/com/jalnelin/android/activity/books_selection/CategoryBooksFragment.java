/*
 * Shows the books of one category and opens a book's details when one is tapped. loadView first
 * reads the category key from the activity's private preferences and loads the BookCategory from
 * the repository. It then rebuilds the container with a DiscoverView listing that category's books
 * from BooksMapper. The inflated root is kept so updateView can repeat the load after creation;
 * before onCreateView, updateView does nothing. A book tap reads a Long id from the view's tag and
 * replaces the detail container with a BookDetailsFragment on the back stack.
 */
package com.jalnelin.android.activity.books_selection;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.common.collect.Sets;
import com.jalnelin.android.BaseFragment;
import com.jalnelin.android.R;
import com.jalnelin.android.activity.habit_summary.DiscoverView;
import com.jalnelin.android.model.book.Book;
import com.jalnelin.android.model.book.BookCategory;
import com.jalnelin.android.model.book.BooksMapper;
import com.jalnelin.android.repository.RepositoryFactory;

import java.util.List;
import java.util.Objects;

public class CategoryBooksFragment extends BaseFragment {

  public static final String EXTRA_CATEGORY_KEY = "extra.category.key";
  public static final String TAG = "category_books_fragment";
  /**
   * Reassigned on every loadView call; getDiscoverView checks it for null before setting the
   * title.
   */
  private BookCategory category;

  /**
   * Root of the inflated layout, kept for updateView; null until onCreateView has run.
   */
  private View view;

  /**
   * Reads from the activity's own private preferences. With no stored key, "your_books" is
   * used.
   */
  private void getCategoryFromSharedPreferences() {
    Activity act = getActivity();
    SharedPreferences sharedPref = act.getPreferences(Context.MODE_PRIVATE);
    String categoryKey = sharedPref.getString(EXTRA_CATEGORY_KEY, "your_books");
    category = RepositoryFactory.getBookCategoriesRepository(getContext()).load(categoryKey);
  }

  private void loadView(View view) {
    // The category must be loaded first because getDiscoverView reads it while building the list.
    getCategoryFromSharedPreferences();
    setupContainerView(view);
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.activity_category_books, container, false);
    view.findViewById(R.id.backButton).setOnClickListener(v -> Objects.requireNonNull(getActivity()).onBackPressed());
    loadView(view);
    this.view = view;
    return view;
  }

  private void setupContainerView(View view) {
    ViewGroup container = view.findViewById(R.id.container);
    // updateView calls this again on the same container, so old views are removed first; without
    // it each refresh would add another DiscoverView.
    container.removeAllViews();
    container.addView(getDiscoverView(view));
  }

  private DiscoverView getDiscoverView(View view) {
    Context context = getContext();
    DiscoverView discoverView =
        new DiscoverView(context, new OnBookClickListener(), null, null, null, null, null);

    // The mapper returns a map keyed by category; a one-element set is passed and only this
    // category's list is taken from the result.
    List<Book> bookList = new BooksMapper()
        .getBooksByCategories(context, Sets.newHashSet(category)).get(category);
    discoverView.addListedBooks(bookList, false);
    // When no category was loaded, the title keeps the text from the layout.
    if(category != null) {
      ((TextView)view.findViewById(R.id.title)).setText(category.getName());
    }
    return discoverView;
  }

  @Override
  public void updateView() {
    if (this.view != null) {
      loadView(this.view);
    }
  }

  private void startBookDetailsActivity(Long bookId) {
    Bundle bundle = new Bundle();
    // The book id travels to BookDetailsFragment as a fragment argument under EXTRA_BOOK_ID.
    bundle.putLong(BookDetailsFragment.EXTRA_BOOK_ID, bookId);
    Fragment nextFragment = new BookDetailsFragment();
    nextFragment.setArguments(bundle);
    FragmentManager fragmentManager = getFragmentManager();
    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    fragmentTransaction.replace(R.id.fragment_category_book_container, nextFragment, "tag");
    // Back press pops this transaction and returns to the book list.
    fragmentTransaction.addToBackStack(null);
    fragmentTransaction.commit();
  }

  private class OnBookClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      // The tag must hold the book id as a Long, or the cast throws.
      Long bookId = (Long) v.getTag();
      startBookDetailsActivity(bookId);
    }
  }
}
