/*
 * Onboarding step where the user picks book categories shown as toggle buttons.
 * initCategoryButtons lays out the non-special categories: names longer than 17 characters get
 * their own row, and shorter ones are paired two per row. Every toggle goes into categoryButtons
 * in the order it was added. One shared click listener counts selections and shows the next button
 * only once more than two are selected. On next, the checked buttons' tags are logged and saved as
 * the user's chosen categories, and the flow continues to the download screen limited to
 * categories.
 */
package com.jalnelin.android.activity.onboarding_process;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalnelin.android.R;
import com.jalnelin.android.activity.content.ContentDownloadActivity;
import com.jalnelin.android.activity.util.AbstractJalneLinActivity;
import com.jalnelin.android.activity.util.LinearLayoutMoreContentAvailable;
import com.jalnelin.android.model.book.BookCategory;
import com.jalnelin.android.model.book.BookCategoryUtils;
import com.jalnelin.android.repository.RepositoryFactory;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class OPCategoriesChoiceActivity extends AbstractJalneLinActivity {

    /**
     * A LinkedHashSet keeps screen order, so the chosen categories are saved in the order shown.
     */
    private Set<ToggleButton> categoryButtons = new LinkedHashSet<>();
    private LinearLayout container;
    private ScrollView scrollView;
    private View topListIndicator;
    private View bottomListIndicator;
    private Button nextButton;
    private LinearLayoutMoreContentAvailable listViewMoreElementsIndicator;

    /**
     * The download screen is told to fetch categories only; finishing keeps the back button from
     * returning here.
     */
    private void goToDownloadCategoriesActivity() {
        Intent intent = new Intent(this, ContentDownloadActivity.class);
        intent.putExtra(ContentDownloadActivity.EXTRA_ONLY_CATEGORIES, true);
        startActivity(intent);
        finish();
    }

    private class OnCategoryClickListener implements View.OnClickListener {

        /**
         * A running count rather than a scan of the buttons; it relies on each click toggling
         * exactly one button, starting from zero with all buttons unchecked.
         */
        private int selectedButtons;

        @Override
        public void onClick(View view) {
            boolean isChecked = ((ToggleButton) view).isChecked();

            if (isChecked)
                selectedButtons++;
            else
                selectedButtons--;

            // Needs three or more: checking A, B and C makes the count 3 and shows the button, and
            // unchecking C drops it to 2 and hides it.
            if (selectedButtons > 2) {
                nextButton.setVisibility(View.VISIBLE);
            } else {
                nextButton.setVisibility(View.GONE);
            }
        }
    }

    private void initCategoryButtons() {


        OnCategoryClickListener onClickListener = new OnCategoryClickListener();

        Set<BookCategory> categories = BookCategoryUtils.getNonSpecialCategories(getApplicationContext());
        // Null is treated as empty, which leaves no buttons and the next button never shown.
        if (categories == null) categories = new HashSet<>();

        BookCategory lastAddedCategory = null;
        for(BookCategory category : categories){
            // Short names wait for a partner, so a long name does not break a pending pair. Name
            // lengths 6, 20, 8, 5 give rows [20] and [6, 8], and the 5 is added alone after the
            // loop.
            if(category.getName().length() > 17){
                addCategoryButtons(category, onClickListener);
            }else{
                if(lastAddedCategory != null){
                    addCategoryButtons(lastAddedCategory, category, onClickListener);
                    lastAddedCategory = null;
                }else{
                    lastAddedCategory = category;
                }
            }
        }

        // An odd leftover short category gets a row of its own.
        if(lastAddedCategory != null){
            addCategoryButtons(lastAddedCategory, onClickListener);
        }
    }

    private class OnNextClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Set<String> chosenCategories = new LinkedHashSet<>();
            for (ToggleButton categoryButton : categoryButtons) {
                if (categoryButton.isChecked()) {
                    // The tag is the category key set by OnboardingProcessViewFactory, not the
                    // display name.
                    String category = (String) categoryButton.getTag();
                    eventLogger.logCategorySelection(category, uuid);
                    chosenCategories.add(category);
                }
            }
            // Replaces the stored selection with the full current set.
            RepositoryFactory.getUserRepository(getApplicationContext()).setChosenCategories(chosenCategories);

            goToDownloadCategoriesActivity();
        }
    }

    private void initViews() {
        scrollView = findViewById(R.id.opScrollView);
        container = findViewById(R.id.opLinearLayoutContainer);
        topListIndicator = findViewById(R.id.opTopListIndicator);
        bottomListIndicator = findViewById(R.id.opBottomListIndicator);
        nextButton = findViewById(R.id.opNextButton);
        // Hidden until three categories are selected.
        nextButton.setVisibility(View.GONE);

        initCategoryButtons();

        nextButton.setOnClickListener(new OnNextClickListener());
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_op_categories_choice);

        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStart runs on every return to the foreground; the null check keeps a single indicator
        // for the activity's lifetime.
        if (listViewMoreElementsIndicator == null) {
            listViewMoreElementsIndicator = new LinearLayoutMoreContentAvailable(topListIndicator, bottomListIndicator, scrollView);
        }
    }

    void addCategoryButtons(@NonNull BookCategory category, View.OnClickListener onClickListener) {
        ToggleButton button = OnboardingProcessViewFactory.createCategoryButton(getApplicationContext(), category, onClickListener);
        categoryButtons.add(button);
        container.addView(button);
    }

    void addCategoryButtons(@NonNull BookCategory category, @NonNull BookCategory category2, View.OnClickListener onClickListener) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout doubleButtonContainer = OnboardingProcessViewFactory.createDoubleCategoryButton(getApplicationContext(), category, category2, onClickListener);

        // add all ToggleButtons to categoryButtons Set to be able to determine checked ones
        for (int i = 0; i < doubleButtonContainer.getChildCount(); i++) {
            ToggleButton tb = (ToggleButton) doubleButtonContainer.getChildAt(i);
            categoryButtons.add(tb);
        }

        container.addView(doubleButtonContainer, params);
    }
}
