/*
 * Keeps one tab button in a row highlighted. The constructor makes every button visible and
 * selects the first one. tabChangedTo moves the selection and recolours every button: the selected
 * one gets primaryHighlightColor and the rest get defaultColor.
 */
package com.jalnelin.android.activity.books_selection;

import android.view.View;
import android.widget.TextView;

import java.util.List;

public class TopTabBarButtons {

  private final TextView[] buttons;
  private final int primaryHighlightColor;
  private final int defaultColor;

  private TextView selectedButton;

  public TopTabBarButtons(List<TextView> buttonsList, int primaryHighlightColor, int defaultColor) {
    this(buttonsList.toArray(new TextView[buttonsList.size()]), primaryHighlightColor, defaultColor);
  }

  public TopTabBarButtons(TextView[] buttons, int primaryHighlightColor, int defaultColor) {
    this.buttons = buttons;
    this.primaryHighlightColor = primaryHighlightColor;
    this.defaultColor = defaultColor;

    // Needs at least one button; an empty array throws ArrayIndexOutOfBoundsException.
    selectedButton = this.buttons[0];
    updateButtonsColor();

    setupVisibility();
  }

  private void setupVisibility() {
    for (TextView button : buttons) {
      button.setVisibility(View.VISIBLE);
    }
  }

  private void updateButtonsColor() {
    for (TextView button : buttons) {
      // Compared by identity, so the same TextView instance must appear in the array.
      if (button == selectedButton) {
        button.setTextColor(primaryHighlightColor);
      } else {
        button.setTextColor(defaultColor);
      }
    }
  }

  public void tabChangedTo(int position) {
    // The position indexes the array as given, so tabChangedTo(2) highlights the third button and
    // an out-of-range position throws.
    selectedButton =  buttons[position];
    updateButtonsColor();
  }
}
