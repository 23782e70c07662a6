/*
 * Toggles a book's about section between collapsed and expanded on each click. Collapsed limits
 * the text to 3 lines, sets the arrow to 0 degrees and hides the button. Expanded allows up to
 * 1000 lines, turns the arrow 90 degrees and shows the button. The button is looked up only when a
 * non-empty URL is given; otherwise it stays null and is never touched.
 */
package com.jalnelin.android.activity.books_selection;

import android.view.View;
import android.widget.ImageView;

import com.jalnelin.android.R;

import org.sufficientlysecure.htmltextview.HtmlTextView;

public class OnBookAboutClickListener implements View.OnClickListener {

  private HtmlTextView aboutDetails;
  private ImageView rightArrowImage;
  private View amazonButton;
  /**
   * Starts false, so the first click expands; the constructor does not collapse the views, so
   * their first look comes from the layout.
   */
  private boolean areDetailsExtended;

  OnBookAboutClickListener(View parentView, String amazonUrl) {
    this.aboutDetails = parentView.findViewById(R.id.aboutDetails);
    this.rightArrowImage = parentView.findViewById(R.id.rightArrowImage);
    if(amazonUrl != null && !amazonUrl.isEmpty()) {
      this.amazonButton = parentView.findViewById(R.id.amazonButton);
    }
  }

  private void collapseDetails() {
    updateAboutView(false, 3, 0, View.GONE);
  }

  private void extendDetails() {
    updateAboutView(true, 1000, 90, View.VISIBLE);
  }

  private void updateAboutView(boolean isExtended, int maxLines, int rotation, int visibility) {
    this.areDetailsExtended = isExtended;
    aboutDetails.setMaxLines(maxLines);
    rightArrowImage.setRotation(rotation);
    if(amazonButton != null) {
      amazonButton.setVisibility(visibility);
    }
  }

  @Override
  public void onClick(View v) {
    if (areDetailsExtended) {
      collapseDetails();
    } else {
      extendDetails();
    }
  }
}
