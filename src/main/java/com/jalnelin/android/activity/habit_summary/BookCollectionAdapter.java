/*
 * Shows a list of books as cards in a RecyclerView, each with a cover, an author and a shortened
 * title. onCreateViewHolder inflates a card and attaches the optional shared click listener.
 * onBindViewHolder fills the card from the book at that position and tags it with the book's id,
 * so the listener can tell which book was tapped. Covers load asynchronously through Glide into
 * the card's image view.
 */
package com.jalnelin.android.activity.habit_summary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.List;

public class BookCollectionAdapter extends RecyclerView.Adapter<BookCollectionAdapter.BookCardHolder> {
  /**
   * This list is held by reference, and getBooks returns the same list.
   */
  private List<Book> books;
  private View.OnClickListener onBookCardClickListener;

  BookCollectionAdapter(List<Book> books, View.OnClickListener onBookCardClickListener) {
    this.books = books;
    this.onBookCardClickListener = onBookCardClickListener;
  }

  private View createBookCardView(ViewGroup parent) {
    View view = LayoutInflater
        .from(parent.getContext())
        .inflate(R.layout.fs_book_card, parent, false);
    // With a null listener the cards get no click handler at all.
    if (onBookCardClickListener != null) {
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          onBookCardClickListener.onClick(v);
        }
      });
    }
    return view;
  }

  private void downloadImage(Context context, View view, String url) {
    // Shows the default cover while the image loads, and rounds the corners with a radius of 7
    // pixels.
    Glide.with(context)
        .load(url)
        .apply(new RequestOptions()
            .placeholder(R.drawable.book_default_cover)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .transforms(new RoundedCorners(7)))
        .into((ImageView) view.findViewById(R.id.bookCover));
  }

  private void fillBookCard(View view, Book book) {
    // The listener receives only the view, not the book, so this id tag is how it identifies the
    // book.
    view.setTag(book.getId());
    setBookTitleAndAuthor(view, book);
    downloadImage(view.getContext(), view, book.getLatestCover());
  }

  private void setBookTitleAndAuthor(View itemView, Book book) {
    TextView bookAuthor = itemView.findViewById(R.id.book_author_tv);
    bookAuthor.setText(book.getAuthor());
    TextView bookTitle = itemView.findViewById(R.id.book_title_tv);
    // Keeps only the text before the first colon, so "Deep Work: Rules for Focused Success" shows
    // as "Deep Work". A title without a colon is shown whole.
    String splittedTitle = book.getTitle().split(":")[0];
    bookTitle.setText(splittedTitle);
  }

  @NonNull
  @Override
  public BookCardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view = createBookCardView(parent);
    return new BookCardHolder(view);
  }

  @Override
  public void onBindViewHolder(@NonNull BookCardHolder holder, int position) {
    fillBookCard(holder.itemView, books.get(position));
  }

  @Override
  public int getItemCount() {
    return books.size();
  }

  List<Book> getBooks() {
    return books;
  }

  /**
   * Keeps no view references, so each bind looks up the text and image views again.
   */
  class BookCardHolder extends RecyclerView.ViewHolder {
    BookCardHolder(View itemView) {
      super(itemView);
    }
  }
}
