/*
 * Shows a book's chapters one per page and keeps an "n of total" counter in the top bar. onCreate
 * reads the book id from the intent, loads the book and its chapter list from repositories and
 * loads the top cover. It then fills the pager and jumps to the chapter whose title came in the
 * intent. The page listener updates the counter while scrolling and logs a visited chapter when a
 * page is selected, and onResume logs the current chapter too. startExploration opens the habits
 * screen for the current chapter with a scene transition.
 */
package com.jalnelin.android.activity.books_selection;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.crashlytics.android.Crashlytics;
import com.jalnelin.android.R;
import com.jalnelin.android.activity.exploration.BookHabitsExplorationActivity;
import com.jalnelin.android.activity.util.AbstractJalneLinActivity;
import com.jalnelin.android.activity.view.ChapterViewPager;
import com.jalnelin.android.infra.exception.ApplicationInvalidStateException;
import com.jalnelin.android.model.book.Book;
import com.jalnelin.android.model.book.BookChapters;
import com.jalnelin.android.model.book.BookChaptersEntry;
import com.jalnelin.android.repository.RepositoryFactory;

import java.util.List;
import java.util.Locale;

public class BookChapterExplorationActivity extends AbstractJalneLinActivity {

    /**
     * Intent extra keys: a caller passes the book id as a long and the starting chapter title as a
     * string.
     */
    public static final String EXTRA_BOOK_ID = "extra.book.id";
    public static final String EXTRA_CHAPTER_TITLE = "extra.chapter.title";

    private ChapterViewPager chapterViewPager;
    private TextView topBarTitle;
    private Book book;
    private List<BookChaptersEntry> bookChaptersEntries;

    /**
     * Needs book to be set, so it runs only after the lookup in onCreate; a missing chapters
     * record raises an unchecked exception rather than showing an empty pager.
     */
    private List<BookChaptersEntry> getBookChaptersEntries() {
        BookChapters bookChapters = RepositoryFactory.getBookChaptersRepository(getApplicationContext()).load(book.getId());

        if (bookChapters == null) {
            throw new RuntimeException("Book Chapters for book with id " + book.getId() + " doesn't exists (is null).");
        }

        return bookChapters.getChapters();
    }

    private void setupChapterViewPager() {
        // Entries are added before the swap so the title can be found among them. The listener is
        // attached after the swap, so the initial jump is not reported to it, and the counter is
        // set explicitly instead.
        chapterViewPager = findViewById(R.id.epChapterViewPager);
        chapterViewPager.addEntries(bookChaptersEntries);
        String chapterTitle = getIntent().getStringExtra(EXTRA_CHAPTER_TITLE);
        chapterViewPager.swapToChapterWithTitle(chapterTitle);
        chapterViewPager.addOnPageChangeListener(new OnChapterPageChangeListener());
        updateTopBarTitle(chapterViewPager.getCurrentItem());
    }

    private class OnChapterPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Rounding makes the counter change at the halfway point of a swipe: position 2 with
            // offset 0.6 rounds to 3 and shows "4 of n", while offset 0.4 keeps "3 of n".
            int adjPosition = Math.round(position + positionOffset);
            updateTopBarTitle(adjPosition);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageSelected(int position) {
            // Chapter numbers in the log are 1-based, so the first page is logged as chapter 1.
            getEventLogger().logVisitedChapter(book.getId(), chapterViewPager.getCurrentItem() + 1);
        }
    }

    /**
     * Takes a View so that it matches the signature of a click handler.
     */
    public void finishActivity(View view) {
        finish();
    }


    private void updateTopBarTitle(int position) {
        // Positions are 0-based; with 12 chapters, position 0 shows "1 of 12".
        String titleText = (1 + position) + " of " + bookChaptersEntries.size();
        topBarTitle.setText(titleText);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chapter_exploration);
        ImageView topChapterImage = findViewById(R.id.topChapterImage);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.systemBarDarkColor));
        }
        setLightSystemBarText();
        topBarTitle = findViewById(R.id.topBarTitle);
        // A missing extra reads as 0, which is logged as an invalid state, and the activity is
        // then asked to finish.
        long bookId = getIntent().getLongExtra(EXTRA_BOOK_ID, 0);
        if (bookId == 0) {
            Crashlytics.logException(new ApplicationInvalidStateException("Book id is 0."));
            finish();
        }

        book = RepositoryFactory.getBooksRepository(getApplicationContext()).getBookById(bookId);
        // An unknown id also finishes the activity, returning before the cover and the pager are
        // set up.
        if (book == null) {
            Crashlytics.logException(new ApplicationInvalidStateException(String.format(
                    Locale.getDefault(), "Book with id[%d] does not exists.", bookId)));
            finish();
            return;
        } else {
            Glide.with(getApplicationContext())
                    .load(book.getTopCover())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.book_default_cover)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                    .into(topChapterImage);
        }

        bookChaptersEntries = getBookChaptersEntries();
        setupChapterViewPager();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs the chapter on screen each time the activity resumes, which covers the first page
        // that the page listener does not report.
        getEventLogger().logVisitedChapter(book.getId(), chapterViewPager.getCurrentItem() + 1);
    }

    /**
     * The chapter title comes from the pager's current entry. It is sent only for a nonzero
     * bookId, and swapHabitId is optional.
     */
    void startExploration(long bookId, Long swapHabitId, long[] habitIdsFromCurrentChapter) {
        // The title is read from the pager's current entry, so the pager must already have been
        // filled in onCreate.
        String chapterTitle = chapterViewPager.getCurrentBookStructureEntry().getTitle();
        Intent intent = new Intent(getApplicationContext(), BookHabitsExplorationActivity.class);
        intent.putExtra(BookHabitsExplorationActivity.EXTRA_BOOK_ID, bookId);
        intent.putExtra(BookHabitsExplorationActivity.EXTRA_HABIT_ID_ARRAY, habitIdsFromCurrentChapter);

        if (bookId != 0) {
            intent.putExtra(BookHabitsExplorationActivity.EXTRA_CHAPTER_TITLE, chapterTitle);
        }
        if (swapHabitId != null) {
            intent.putExtra(BookHabitsExplorationActivity.EXTRA_SWAP_TO_HABIT_ID, swapHabitId);
        }
        // The scene transition bundle animates shared views from this activity into the habits
        // screen.
        startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(BookChapterExplorationActivity.this).toBundle());
    }
}
