/*
 * Builds the category toggle buttons for the onboarding picker. Each button shows "+ " before the
 * category name, carries the category key as its tag, and wraps the caller's click listener. The
 * wrapper flips the button's text between white and its original colour.
 * createDoubleCategoryButton places two such buttons side by side in a horizontal row.
 */
package com.jalnelin.android.activity.onboarding_process;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import androidx.core.content.res.ResourcesCompat;

import com.jalnelin.android.R;
import com.jalnelin.android.model.book.BookCategory;

public class OnboardingProcessViewFactory {

    static ToggleButton createCategoryButton(Context context, BookCategory category, View.OnClickListener onClickListener) {
        String buttonText = "+ " + category.getName();
        ToggleButton button = new ToggleButton(context);
        int smallMargin = context.getResources().getDimensionPixelSize(R.dimen.smallMargin);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(smallMargin, smallMargin, smallMargin, smallMargin);

        button.setLayoutParams(params);
        // The key, not the name, is stored in the tag; OPCategoriesChoiceActivity reads it back as
        // the chosen category.
        button.setTag(category.getKey());
        button.setBackgroundResource(R.drawable.red_bordered_button);
        button.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.mainAppColor, null));
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.textSizeRegular));
        button.setText(buttonText);
        // On and off texts are identical, so toggling changes only the colour, not the label.
        button.setTextOff(buttonText);
        button.setTextOn(buttonText);
        button.setSingleLine();
        button.setPadding(smallMargin, 0, smallMargin, 0);

        // Each button gets its own wrapper, so checked state is never shared between buttons.
        button.setOnClickListener(new OnCategoryClickListener(onClickListener));

        return button;
    }

    static LinearLayout createDoubleCategoryButton(Context context, BookCategory category, BookCategory category2, View.OnClickListener onClickListener) {
        LinearLayout doubleButtonContainer = new LinearLayout(context);
        doubleButtonContainer.setOrientation(LinearLayout.HORIZONTAL);
        doubleButtonContainer.addView(createCategoryButton(context, category, onClickListener));
        doubleButtonContainer.addView(createCategoryButton(context, category2, onClickListener));

        return doubleButtonContainer;
    }

    private static class OnCategoryClickListener implements View.OnClickListener {

        private Integer defaultTextColor;
        private View.OnClickListener onClickListener;
        /**
         * Flipped on every click, starting false to match a new unchecked button; it does not read
         * button.isChecked().
         */
        private boolean isChecked = false;

        OnCategoryClickListener(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }

        @Override
        public void onClick(View view) {
            ToggleButton button = (ToggleButton) view;
            isChecked = !isChecked;

            // Captured on the first click, before white is applied, so it holds the colour set at
            // creation.
            if (defaultTextColor == null) {
                defaultTextColor = button.getCurrentTextColor();
            }
            if (isChecked) {
                button.setTextColor(Color.WHITE);
            } else {
                button.setTextColor(defaultTextColor);
            }
            // The caller's listener runs after recolouring and sees the button already toggled.
            onClickListener.onClick(view);
        }
    }


}
