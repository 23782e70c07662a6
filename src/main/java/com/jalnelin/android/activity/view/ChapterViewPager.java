/*
 * Pages through a book's chapters, one view per chapter. addEntries installs an adapter over a
 * copy of the given entries. Each page is built by ChapterViewFactory and gets next and previous
 * buttons only where a neighbouring chapter exists. Those buttons move the pager by one page with
 * a smooth scroll. Callers can also jump to a chapter by title or read the entry on the current
 * page.
 */
package com.jalnelin.android.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalnelin.android.model.book.BookChaptersEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ChapterViewPager extends ViewPager {

    private class OnClickNextChapterListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            goNextChapter();
        }
    }

    private class OnClickPreviousChapterListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            goPreviousChapter();
        }
    }

    private View.OnClickListener onBackButtonClickListener;

    public ChapterViewPager(@NonNull Context context) {
        super(context);
    }

    public ChapterViewPager(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignores the click on the last page.
     */
    private void goNextChapter() {
        if (hasNext())
            next();
    }

    private void goPreviousChapter() {
        if (hasPrevious()) {
            previous();
        }
    }

    /**
     * Moves relative to the current page with smooth scrolling; a negative count moves back.
     */
    private void shiftPager(int shiftCount) {
        setCurrentItem(getCurrentItem() + shiftCount, true);
    }

    public void addEntries(Collection<BookChaptersEntry> entries) {
        // Each call replaces the adapter, so all pages are rebuilt from the new list.
        setAdapter(new CustomPagerAdapter(new ArrayList<>(entries)));
    }

    public BookChaptersEntry getCurrentBookStructureEntry() {
        // Requires an adapter set by addEntries; before that getAdapter returns null.
        return ((CustomPagerAdapter) getAdapter()).getBookChapterEntryAtIndex(getCurrentItem());
    }

    public boolean hasNext() {
        // False with no adapter; with 3 chapters it is true only on pages 0 and 1.
        return getAdapter() != null && getCurrentItem() < getAdapter().getCount() - 1;
    }

    public boolean hasPrevious() {
        return getAdapter() != null && getCurrentItem() > 0;
    }

    public void next() {
        if (hasNext()) {
            shiftPager(1);
        }
    }

    public void previous() {
        shiftPager(-1);
    }

    public void setOnBackButtonClickListener(View.OnClickListener listener) {
        onBackButtonClickListener = listener;
    }

    public void swapToChapterWithTitle(String chapterName) {
        int position = ((CustomPagerAdapter) getAdapter()).getChapterIndexByChapterTitle(chapterName);
        setCurrentItem(position);
    }

    private class CustomPagerAdapter extends PagerAdapter {
        private List<BookChaptersEntry> bookChaptersEntries;

        CustomPagerAdapter(List<BookChaptersEntry> bookChaptersEntries) {
            super();
            this.bookChaptersEntries = bookChaptersEntries;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        public BookChaptersEntry getBookChapterEntryAtIndex(int position) {
            return bookChaptersEntries.get(position);
        }

        // Falls back to the first chapter when no title matches.
        public int getChapterIndexByChapterTitle(String chapterName) {
            // The first match wins, so with titles A, B, A a search for A gives 0; a null
            // chapterName never equals a title and so also gives 0.
            int index = 0;
            for (int i = 0; i < bookChaptersEntries.size(); i++) {
                if (bookChaptersEntries.get(i).getTitle().equals(chapterName)) {
                    index = i;
                    break;
                }
            }
            return index;
        }

        @Override
        public int getCount() {
            return bookChaptersEntries.size();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes ViewPager destroy and recreate every page whenever
            // notifyDataSetChanged is called.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Buttons depend on position: with 3 chapters, page 0 gets only next, page 2 gets only
            // previous, and a single chapter shows neither.
            View rootView = ChapterViewFactory.createChapterDetailsView(getContext(), container, bookChaptersEntries.get(position));

            OnClickNextChapterListener onClickNextButton = position < bookChaptersEntries.size() - 1 ? new OnClickNextChapterListener() : null;
            OnClickPreviousChapterListener onClickPreviousButton = position > 0 ? new OnClickPreviousChapterListener() : null;
            ChapterViewFactory.setListenersForChapterDetailsView(rootView, onClickNextButton, onClickPreviousButton);
            // ViewPager expects instantiateItem to add the page to the container itself;
            // destroyItem removes it again.
            container.addView(rootView);

            // The view itself serves as the page key, which is why isViewFromObject compares by
            // identity.
            return rootView;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

    }
}
