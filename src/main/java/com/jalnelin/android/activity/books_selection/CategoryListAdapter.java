/*
 * RecyclerView adapter that shows each BookCategory as a small card with its icon and name, and
 * sends every card click to one shared listener. onCreateViewHolder inflates the cell layout, and
 * the holder caches its image and title views. onBindViewHolder fills them and tags the card with
 * the category key, so the listener can tell which category was tapped. Icon loading through Glide
 * is posted to the main looper, and each icon's tint is chosen by PathUtils.getColorFilter from
 * the item position.
 */
package com.jalnelin.android.activity.books_selection;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.jalnelin.android.R;
import com.jalnelin.android.activity.paths.PathUtils;
import com.jalnelin.android.model.book.BookCategory;

import java.util.List;

public class CategoryListAdapter extends RecyclerView.Adapter<CategoryListAdapter.BookCategoryListHolder> {

  private Context mContext;
  /**
   * The list is kept as given; item count and binding read it directly, so later changes show only
   * after the adapter is notified.
   */
  private List<BookCategory> categories;
  private View.OnClickListener onBookClickListener;

  public CategoryListAdapter(Context context, List<BookCategory> categories, View.OnClickListener onBookClickListener) {
    this.mContext = context;
    this.categories = categories;
    this.onBookClickListener = onBookClickListener;
  }

  private View createBookCategoryCardView(ViewGroup parent) {
    return LayoutInflater.from(parent.getContext())
        .inflate(R.layout.books_small_category_cell, parent, false);
  }

  private void fillBookCard(BookCategoryListHolder holder, BookCategory category, int pos) {
    // The request is built here with automatic disk caching, but loading into the view is deferred
    // below.
    RequestBuilder requestBuilder = Glide.with(mContext)
        .load(category.getIcon())
        .apply(new RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC));
    // into() is posted to the main looper, so the image request starts after this bind returns,
    // and the tint and title below are set first.
    new Handler(mContext.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        requestBuilder.into(holder.imageView);
      }
    });

    // The tint depends on the position, not on the category, so a category moved to another
    // position can get a different filter.
    holder.imageView.setColorFilter(PathUtils.getColorFilter(mContext, pos));
    holder.title.setText(category.getName());
  }

  @Override
  public int getItemCount() {
    return categories.size();
  }

  @Override
  public void onBindViewHolder(@NonNull BookCategoryListHolder holder, int position) {
    fillBookCard(holder, categories.get(position), position);
    // The key tag is what the receiving listener reads back, for example as a String in
    // BrowseByCategoryFragment.
    holder.itemView.setTag(categories.get(position).getKey());
    // A fresh wrapper is set on each bind and forwards the card view itself to the shared
    // listener.
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        onBookClickListener.onClick(view);
      }
    });
  }

  @NonNull
  @Override
  public BookCategoryListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    return new BookCategoryListHolder(createBookCategoryCardView(parent));
  }

  class BookCategoryListHolder extends RecyclerView.ViewHolder {

    private ImageView imageView;
    private TextView title;

    BookCategoryListHolder(View view) {
      super(view);
      this.imageView = view.findViewById(R.id.categoryImageView);
      this.title = view.findViewById(R.id.categoryName);
    }
  }
}
