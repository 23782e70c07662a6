/*
 * Filters a BookListAdapter's books by a text query and pushes the matches back into the adapter.
 * performFiltering builds the list of matches. publishResults then installs that list as the
 * adapter's shown rows and refreshes the view.
 */
package com.jalnelin.android.activity.habit_summary;

import android.widget.Filter;

import com.jalnelin.android.model.book.Book;

import java.util.ArrayList;
import java.util.List;

class BookListFilter extends Filter {
  private BookListAdapter bookListAdapter;

  BookListFilter(BookListAdapter bookListAdapter) {
    this.bookListAdapter = bookListAdapter;
  }

  @Override
  protected FilterResults performFiltering(CharSequence constraint) {
    FilterResults filterResults;
    // The adapter accepts a null book list, which is searched as an empty one.
    List<Book> books = bookListAdapter.getBooks() != null ? bookListAdapter.getBooks() : new ArrayList<Book>();
    // A null or empty query returns the whole list instead of filtering it.
    if (constraint != null && constraint.length() >= 1) {
      List<Book> foundBooks = new ArrayList<>();
      for (Book book : books) {
        if (filterBook(constraint, book)) foundBooks.add(book);
      }
      filterResults = createFilterResults(foundBooks);
    } else {
      filterResults = createFilterResults(books);
    }
    return filterResults;
  }

  private FilterResults createFilterResults(List<Book> results) {
    FilterResults filterResults = new FilterResults();
    filterResults.values = results;
    return filterResults;
  }

  private boolean filterBook(CharSequence constraint, Book book) {
    // A book matches when its lowercased title or lowercased author contains the query as given.
    // For example, the query "work" matches the title "Deep Work".
    return book.getTitle().toLowerCase().contains(constraint) || book.getAuthor().toLowerCase().contains(constraint);
  }

  @Override
  protected void publishResults(CharSequence constraint, FilterResults results) {
    List<Book> foundBooks = uncheckedCastResults(results);
    // Removes one null entry, if there is one, before the list is shown.
    foundBooks.remove(null);
    publishResults(foundBooks);
  }

  private void publishResults(List<Book> queryBooks) {
    bookListAdapter.setFilteredBooks(queryBooks);
    // This call is needed because setFilteredBooks only swaps the list without telling the
    // RecyclerView.
    bookListAdapter.notifyDataSetChanged();
  }

  @SuppressWarnings("unchecked")
  private List<Book> uncheckedCastResults(FilterResults results) {
    return (List<Book>) results.values;
  }
}
