/*
 * Shows the book categories passed in the fragment arguments and opens a category's books when one
 * is tapped. onCreateView reads the list under BOOK_CATEGORIES, puts it into a set and hands it to
 * setupContainerView, which builds a DiscoverView wired to OnCategoryClickListener. In the
 * "_productivitymentor" project every category is offered; otherwise only those from
 * EditBooksFragment.getSmallCategories with argument 1. Either list then passes through
 * filterEmptyBookCategory. A tap reads the view's tag as a String, tells MainUserActivity about
 * it, and swaps in a CategoryBooksFragment on the back stack.
 */
package com.jalnelin.android.activity.books_selection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.jalnelin.android.BaseFragment;
import com.jalnelin.android.MultiProjectUtils;
import com.jalnelin.android.R;
import com.jalnelin.android.activity.habit_summary.DiscoverView;
import com.jalnelin.android.activity.habit_summary.EditBooksFragment;
import com.jalnelin.android.activity.habit_summary.MainUserActivity;
import com.jalnelin.android.model.book.BookCategory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class BrowseByCategoryFragment extends BaseFragment {

  public static final String BOOK_CATEGORIES = "book_categories";
  public static final String TAG = "browse_by_category_fragment";

  // Skips empty categories and, in the productivity project, the "your_books" category
  private List<BookCategory> filterEmptyBookCategory(List<BookCategory> categories) {
    List<BookCategory> filteredCategories = new ArrayList<>();
    for (BookCategory category : categories) {
      // Categories with no book ids are dropped, and the input order is kept for the rest.
      if (category.getBookIds().size() > 0) {
        if (MultiProjectUtils.getProjectName(getContext()).equals("_productivitymentor")
            && category.getKey().equals("your_books")) {
          continue;
        }

        filteredCategories.add(category);
      }
    }
    return filteredCategories;
  }

  @Override
  @Nullable
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View view =
        inflater.inflate(R.layout.activity_browse_by_category_books, container, false);
    View backButton = view.findViewById(R.id.backButton);
    backButton.setOnClickListener(v -> Objects.requireNonNull(getActivity()).onBackPressed());
    // requireNonNull throws when no arguments were set, and the unchecked cast assumes the
    // serialized value is a list of BookCategory.
    List<BookCategory> allCategories =
        (List<BookCategory>) Objects.requireNonNull(getArguments()).getSerializable(BOOK_CATEGORIES);
    // The HashSet drops duplicates by BookCategory equality and loses the list order, so the order
    // shown comes from getSmallCategories or from set iteration.
    setupContainerView(view, new HashSet<>(allCategories));
    return view;
  }

  private void setupContainerView(View view, Set<BookCategory> allCategories) {
    ViewGroup container = view.findViewById(R.id.container);
    // Only the category click slot is filled; the other DiscoverView arguments are null.
    DiscoverView discoverView = new DiscoverView(getActivity().getApplicationContext(), null,
        null, new OnCategoryClickListener(), null, null, null);
    List<BookCategory> smallCategories = EditBooksFragment.getSmallCategories(allCategories, 1);
    // The project name picks the source: in "_productivitymentor" all categories except empty ones
    // and "your_books" are listed, elsewhere the small categories minus the empty ones.
    List<BookCategory> listCategories = filterEmptyBookCategory(
        MultiProjectUtils.getProjectName(getContext()).equals("_productivitymentor")
            ? new ArrayList<>(allCategories)
            : smallCategories);
    discoverView.addListedCategory(listCategories);
    container.addView(discoverView);
  }

  private void startCategoryBooks(String category) {
    // The cast assumes the host is MainUserActivity, and the activity is told the category before
    // the transaction runs.
    MainUserActivity mainUserActivity = (MainUserActivity) getActivity();
    mainUserActivity.goToCategoryBookFragment(category);
    CategoryBooksFragment nextFragment = new CategoryBooksFragment();
    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
    // The new fragment gets no arguments; CategoryBooksFragment loads its category key from the
    // activity's preferences instead.
    fragmentTransaction.replace(R.id.fragment_browse_by_category_book, nextFragment, "tag");
    // Back press pops this transaction and returns to the category list.
    fragmentTransaction.addToBackStack(null);
    fragmentTransaction.commit();
  }

  /**
   * Nothing to refresh here; the list is built once in onCreateView.
   */
  @Override
  public void updateView() { }

  private class OnCategoryClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      String category = (String) v.getTag();
      startCategoryBooks(category);
    }
  }
}
