/*
 * Tracks which bottom navigation button matches the fragment being shown, and colors it.
 * onBottomButtonClicked maps a fragment tag to one of three buttons and stores it as the clicked
 * one. It then repaints all three: that one in the selected color and the others in the unselected
 * color.
 */
package com.jalnelin.android.activity.habit_summary;

import android.widget.ImageView;
import android.widget.TextView;

class BottomMenuButtons {
  private final int primarySelectedButtonColor;
  private final int notSelectedButtonColor;

  private final BottomMenuButton homeButton;
  private final BottomMenuButton booksButton;
  private final BottomMenuButton pathsButton;
  /**
   * Holds the same three button objects and is used only to repaint them together; its order does
   * not affect the colors.
   */
  private final BottomMenuButton[] bottomButtons;

  private BottomMenuButton clickedBottomButton;

  BottomMenuButtons(
      int primarySelectedButtonColor,
      int notSelectedButtonColor,
      BottomMenuButton homeButton,
      BottomMenuButton booksButton,
      BottomMenuButton pathwaysButton) {
    this.primarySelectedButtonColor = primarySelectedButtonColor;
    this.notSelectedButtonColor = notSelectedButtonColor;
    this.homeButton = homeButton;
    this.booksButton = booksButton;
    this.pathsButton = pathwaysButton;
    this.bottomButtons = createBottomButtonsArray();
  }

  private BottomMenuButton[] createBottomButtonsArray() {
    return new BottomMenuButton[] {
        this.booksButton,
        this.homeButton,
        this.pathsButton
    };
  }

  private BottomMenuButton getBottomButtonByTag(String tag) {
    if ("your.list.frag".equals(tag)) return homeButton;
    if ("edit.books.frag".equals(tag)) return booksButton;
    if ("pathways.frag".equals(tag)) return pathsButton;
    // Any unknown or null tag selects the books button, so one button is always highlighted.
    return booksButton;
  }

  private void highlightClickedBottomButton() {
    for (int index = 0; index < bottomButtons.length; index++) {
      BottomMenuButton bottomButton = bottomButtons[index];
      // Compared by reference, which works because the array holds the same objects that
      // getBottomButtonByTag returns.
      if (clickedBottomButton != bottomButton) {
        bottomButton.setColor(notSelectedButtonColor);
      } else {
        clickedBottomButton.setColor(primarySelectedButtonColor);
      }
    }
  }

  /**
   * Example: "pathways.frag" highlights the paths button and paints the home and books buttons in
   * the unselected color.
   */
  void onBottomButtonClicked(String fragmentTag) {
    clickedBottomButton = getBottomButtonByTag(fragmentTag);
    highlightClickedBottomButton();
  }

  public static class BottomMenuButton {
    private ImageView imageView;
    private TextView titleTextView;

    public BottomMenuButton(ImageView imageView, TextView titleTextView) {
      this.imageView = imageView;
      this.titleTextView = titleTextView;
    }

    public ImageView getImageView() {
      return imageView;
    }

    /**
     * Tints both the icon and the label with the same color.
     */
    public void setColor(int color) {
      imageView.setColorFilter(color);
      titleTextView.setTextColor(color);
    }
  }
}
