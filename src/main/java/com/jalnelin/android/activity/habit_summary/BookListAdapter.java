/*
 * Shows books either as list cells or as search cards, and supports text filtering. The full list
 * stays in books, while the displayed rows come from filteredBooks. BookListFilter reads getBooks,
 * builds a list of matches and hands it back through setFilteredBooks, then calls
 * notifyDataSetChanged. isSearchView decides both which layout is inflated and whether titles are
 * cut at the first colon.
 */
package com.jalnelin.android.activity.habit_summary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.jalnelin.android.R;
import com.jalnelin.android.model.book.Book;

import java.util.ArrayList;
import java.util.List;

public class BookListAdapter extends RecyclerView.Adapter<BookListAdapter.BookListHolder>  implements Filterable {
  private List<Book> books;
  /**
   * These are the rows actually shown; the item count and binding both read this list, never
   * books.
   */
  private List<Book> filteredBooks;
  private View.OnClickListener onBookClickListener;
  private boolean isSearchView;

  BookListAdapter(List<Book> books, View.OnClickListener onBookClickListener, boolean isSearchView) {
    this.books = books;
    // Starts as a copy of all books, or as an empty list when books is null. Everything is
    // therefore shown before any filter runs, and getItemCount never meets null.
    this.filteredBooks = books != null ? new ArrayList<>(books) : new ArrayList<Book>();
    this.onBookClickListener = onBookClickListener;
    this.isSearchView = isSearchView;
  }

  private View createBookCardView(ViewGroup parent) {
    View view;
    // Search view uses the card layout, otherwise the list-cell layout. Both layouts need
    // bookCover, book_title_tv and book_author_tv, because the holder looks up those ids.
    if (isSearchView) {
      view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fs_book_card, parent, false);
    } else {
      view = LayoutInflater.from(parent.getContext()).inflate(R.layout.book_list_cell, parent, false);
    }
    if (onBookClickListener != null) {
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          onBookClickListener.onClick(v);
        }
      });
    }
    return view;
  }

  private void downloadImage(Context context, BookListHolder bookHolder, String url) {
    Glide.with(context)
        .load(url)
        .apply(new RequestOptions()
            .placeholder(R.drawable.book_default_cover)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .transforms(new RoundedCorners(7)))
        .into(bookHolder.imageView);
  }

  private void fillBookCard(BookListHolder holder, Book book) {
    holder.itemView.setTag(book.getId());
    if (isSearchView) {
      // In search view "Deep Work: Rules" shows as "Deep Work", while the list view shows the full
      // title.
      holder.title.setText(book.getTitle().split(":")[0]);
    } else {
      holder.title.setText(book.getTitle());
    }
    holder.author.setText(book.getAuthor());
    downloadImage(holder.itemView.getContext(), holder, book.getLatestCover());
  }

  public List<Book> getBooks() {
    return books;
  }

  @Override
  public Filter getFilter() {
    // A new filter is created on each call, and it keeps a reference back to this adapter so it
    // can publish its results.
    return new BookListFilter(this);
  }

  @NonNull
  @Override
  public BookListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view = createBookCardView(parent);
    return new BookListHolder(view);
  }

  @Override
  public void onBindViewHolder(@NonNull BookListHolder holder, int position) {
    fillBookCard(holder, filteredBooks.get(position));
  }

  void setFilteredBooks(List<Book> filteredBooks) {
    // Only swaps the list and does not notify the RecyclerView; the caller must call
    // notifyDataSetChanged afterwards, as BookListFilter does.
    this.filteredBooks = filteredBooks;
  }

  @Override
  public int getItemCount() {
    return filteredBooks.size();
  }

  class BookListHolder extends RecyclerView.ViewHolder {
    private ImageView imageView;
    private TextView title;
    private TextView author;

    /**
     * The views are found once here and reused on every bind of this holder.
     */
    BookListHolder(View itemView) {
      super(itemView);
      this.imageView = itemView.findViewById(R.id.bookCover);
      this.title = itemView.findViewById(R.id.book_title_tv);
      this.author = itemView.findViewById(R.id.book_author_tv);
    }
  }
}
