/*
 * Adds spacing between the items of a book RecyclerView along one axis, with a separate margin at
 * the outer edges that can be larger.
 */
package com.jalnelin.android.activity.habit_summary;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BooksRecyclerMarginDecorator extends RecyclerView.ItemDecoration {
  public static final int HORIZONTAL = 0;
  public static final int VERTICAL = 1;
  private int margin;
  private int firstLastMargin;
  /**
   * HORIZONTAL (0) sets the left and right offsets; VERTICAL (1) sets the top and bottom offsets.
   */
  private int orientation;

  BooksRecyclerMarginDecorator(int margin, int orientation) {
    this.margin = margin;
    // With this constructor the edge margin equals the inner margin.
    this.firstLastMargin = margin;
    this.orientation = orientation;
  }

  BooksRecyclerMarginDecorator(int margin, int firstLastMargin, int orientation) {
    this.margin = margin;
    this.firstLastMargin = firstLastMargin;
    this.orientation = orientation;
  }

  private int getBottomMargin(int position, int itemCount) {
    if (orientation == HORIZONTAL) return 0;
    return position == itemCount - 1 ? firstLastMargin : 0;
  }

  private int getLeftMargin(int position) {
    if (orientation == VERTICAL) return 0;
    return position == 0 ? firstLastMargin : margin;
  }

  private int getRightMargin(int position, int itemCount) {
    if (orientation == VERTICAL) return 0;
    return position == itemCount - 1 ? firstLastMargin : 0;
  }

  private int getTopMargin(int position) {
    if (orientation == HORIZONTAL) return 0;
    return position == 0 ? firstLastMargin : margin;
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    super.getItemOffsets(outRect, view, parent, state);
    int position = parent.getChildAdapterPosition(view);
    int itemCount = parent.getAdapter().getItemCount();
    // Example, horizontal, with margin 8, firstLastMargin 16 and three items: item 0 gets left 16,
    // item 1 gets left 8, and item 2 gets left 8 and right 16. Right is 0 for every other item, so
    // inner spacing sits only on each item's leading side. The vertical case works the same way
    // with top and bottom.
    outRect.set(getLeftMargin(position), getTopMargin(position),
        getRightMargin(position, itemCount), getBottomMargin(position, itemCount));
  }
}
