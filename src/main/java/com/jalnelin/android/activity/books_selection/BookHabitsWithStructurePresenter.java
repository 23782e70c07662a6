/*
 * Builds a book page as a vertical list inside a LinearLayout: an optional about card, then, for
 * each titled chapter, its title row followed by its habit rows. The constructor flattens the
 * habit ids of all chapters into one ordered array, and every available habit's click listener
 * receives it. onCreate must run before any layout params are built, because it sets
 * elementsMargin and context, which createLayoutParams reads. With onlyChapterPresenter set, the
 * about card and chapter summaries are left out and habit rows are built without a Habit object.
 */
package com.jalnelin.android.activity.books_selection;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalnelin.android.R;
import com.jalnelin.android.activity.habit_summary.MainUserActivity;
import com.jalnelin.android.activity.view.HabitViewFactory;
import com.jalnelin.android.model.book.Book;
import com.jalnelin.android.model.book.BookChapters;
import com.jalnelin.android.model.book.BookChaptersEntry;
import com.jalnelin.android.model.habit.Habit;
import com.jalnelin.android.model.habit.util.HabitUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;

class BookHabitsWithStructurePresenter implements BookHabitsPresenter {
    /**
     * Habit lookup by id, read only when onlyChapterPresenter is false.
     */
    private SortedMap<Long, Habit> habits;
    private BookChapters bookChapters;
    private LinearLayout bookHabitsListView;
    /**
     * Ids of every chapter's habits in chapter order, duplicates kept, built once in the
     * constructor.
     */
    private long bookChaptersHabitIds[];
    /**
     * Pixel size of smallMargin, set in onCreate and zero until then.
     */
    private int elementsMargin;
    private boolean onlyChapterPresenter;
    private Book book;
    /**
     * Set by onCreate and addBookStructureViews; createLayoutParams reads its display density.
     */
    private Context context;

    BookHabitsWithStructurePresenter(LinearLayout bookHabitsListView, BookChapters bookChapters, SortedMap<Long, Habit> habits, Book book, boolean onlyChapterPresenter){
        this.bookHabitsListView= bookHabitsListView;
        this.bookChapters= bookChapters;
        this.habits= habits;
        this.book=book;
        this.onlyChapterPresenter=onlyChapterPresenter;
        // Runs in the constructor, so bookChapters must already be non-null here.
        initBookStructureHabitIds();
    }

    /**
     * Build the ordered array of habit ids contained from the book structure
     * */
    private void initBookStructureHabitIds() {
        // Concatenates the per-chapter id lists: chapters holding [3, 5] and [8] give {3, 5, 8}.
        // Each Long is unboxed below, so the chapter lists must hold no nulls.
        List<Long> totalHabits=new ArrayList<>();
        for(int i=0; i<bookChapters.getChapters().size(); i++){
            totalHabits.addAll(bookChapters.getChapters().get(i).getHabits());
        }
        long[] totalHabitsArray= new long[totalHabits.size()];
        int index=0;
        for(Long habitId: totalHabits){
            totalHabitsArray[index]= habitId;
            index++;
        }
        bookChaptersHabitIds=totalHabitsArray;
    }

    private void addBookStructureViews(Context context, LayoutInflater inflater){
        this.context= context;
        List<BookChaptersEntry> chapters = bookChapters.getChapters();
        for(int index=0; index<chapters.size(); index++){
            // Skip chapters without a title
            if(!chapters.get(index).getTitle().equals("")) {
                // A habitId of -1 with isTitle true sends createView to the title branch. Outside
                // MainUserActivity that returns null, and the chapter, including its habits, is
                // not shown.
                View chapterTitle = createView(context, chapters.get(index),true, -1, inflater, bookChapters.getBookId(),index);
                if(chapterTitle!=null) {
                    LinearLayout.LayoutParams layoutParams = createLayoutParams(true);
                    bookHabitsListView.addView(chapterTitle, layoutParams);
                    // True for every chapter except the last one by index, even when later
                    // chapters are skipped for an empty title.
                    boolean nextChapterExists= (index+1<chapters.size());
                    // In every chapter except the last, each row's own divider is hidden and a
                    // one-pixel line view is appended after it. The last chapter keeps its row
                    // dividers and gets no line views.
                    removeRowBottomLineOnChapterEnd(chapterTitle, nextChapterExists);
                    addChapterEndLine(nextChapterExists, inflater);
                    // Add the habits for the current chapter
                    int habitIndex=0;
                    for (long habitId : chapters.get(index).getHabits()) {
                        View habitView = createView(context, chapters.get(index), false, habitId, inflater, bookChapters.getBookId(), habitIndex);
                        if (habitView == null) continue;
                        habitView.setOnClickListener(createOnHabitClickListener(context, habitId));
                        layoutParams = createLayoutParams(false);
                        bookHabitsListView.addView(habitView, layoutParams);
                        removeRowBottomLineOnChapterEnd(habitView, nextChapterExists);
                        addChapterEndLine(nextChapterExists, inflater);
                        habitIndex++;
                    }
                }
            }
        }
    }

    private void addAboutView(Context context, LayoutInflater inflater){
        View aboutView= BookPageViewFactory.createAboutView(bookHabitsListView, inflater, book);
        // No top margin and smallMargin below. context must already be set, because
        // createLayoutParams reads its display density.
        LinearLayout.LayoutParams params= createLayoutParams(0, context.getResources().getDimensionPixelSize(R.dimen.smallMargin));
        bookHabitsListView.addView(aboutView, params);
    }

    @NonNull
    private LinearLayout.LayoutParams createLayoutParams(boolean chapterTitle) {
        LinearLayout.LayoutParams layoutParams;
        if(chapterTitle){
            layoutParams= createLayoutParams(elementsMargin,elementsMargin);
        }else{
            layoutParams= createLayoutParams(0,elementsMargin);
        }
        return layoutParams;
    }

    @NonNull
    private LinearLayout.LayoutParams createLayoutParams(int topMargin, int bottomMargin) {
        LinearLayout.LayoutParams layoutParams= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin= topMargin;
        layoutParams.bottomMargin=bottomMargin;
        // Side margins are 16dp converted to pixels and truncated: at a density of 2.75 that gives
        // 44px.
        layoutParams.setMarginStart((int)(16f*context.getResources().getDisplayMetrics().density));
        layoutParams.setMarginEnd((int)(16f*context.getResources().getDisplayMetrics().density));
        return layoutParams;
    }

    private void addChapterEndLine(boolean nextChapterExists, LayoutInflater inflater) {
        if(nextChapterExists){
            View chapterEndLineView= inflater.inflate(R.layout.chapters_horizontal_line, bookHabitsListView,false);
            // The line is exactly one pixel high, whatever height its layout declares.
            LinearLayout.LayoutParams layoutParams= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
            bookHabitsListView.addView(chapterEndLineView, layoutParams);
        }
    }

    /**
     * INVISIBLE keeps the divider's space in the layout. Rows without hsDividerLine are left as
     * they are.
     */
    private void removeRowBottomLineOnChapterEnd(View view, boolean nextChapterExists) {
        // Hide the divider on the last row of the chapter
        if(nextChapterExists) {
            // get the divider and hide it
            View dividerLine = view.findViewById(R.id.hsDividerLine);
            if (dividerLine != null) {
                dividerLine.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     *  Creates either a chapter title view that opens the chapter content on click,
     *  or a habit row view; returns null when neither applies
     * */
    @Nullable
    private View createView(Context context, BookChaptersEntry chapterEntry, boolean isTitle, long habitId, LayoutInflater inflater, final long bookId, int index) {
        // Title views need MainUserActivity for their click listener. Habit rows need a positive
        // id, so 0 and the title placeholder -1 both yield null.
        if(isTitle && context instanceof MainUserActivity) {
            return BookPageViewFactory.createChapterTitleView((MainUserActivity)context, chapterEntry, bookHabitsListView, inflater,onlyChapterPresenter, bookId);
        }else if(habitId>0){
            return createChapterHabitView(context,habitId, isHabitLocked(context, habitId), index);
        }

        return null;
    }

    /**
     * Creates the view of a single habit row
     * */
    private View createChapterHabitView(Context context, long habitId, boolean hearted, int position) {
        // In chapter-only mode the factory gets a null Habit and habits is never read. Otherwise,
        // an id missing from the map also passes null.
        if(onlyChapterPresenter){
            return HabitViewFactory.createChapterHabitView(context, null, bookHabitsListView, hearted, position);
        }else{
            return HabitViewFactory.createChapterHabitView(context, habits.get(habitId), bookHabitsListView, hearted, position);
        }
    }

    private View.OnClickListener createOnHabitClickListener(final Context context, long habitId) {
        // Uses the same lock test as the row's hearted flag. Locked rows get NonPremiumUserClick;
        // open rows get GoToExplorationOnHabitClick with the full id array in book order.
        if (isHabitLocked(context, habitId)) {
            return new NonPremiumUserClick(context);
        }else{
            return new GoToExplorationOnHabitClick(context, habitId, bookChaptersHabitIds);
        }
    }

    private boolean isHabitLocked(Context context, Long habitId){
        // Id 0 counts as unlocked without asking HabitUtils; the Long is unboxed for this
        // comparison.
        if(habitId==0) return false;
        return !HabitUtils.isHabitAvailableToUser(context, habitId);
    }


    @Override
    public void onCreate(Context context) {
        // Both must be set before any layout params are built below.
        elementsMargin= context.getResources().getDimensionPixelSize(R.dimen.smallMargin);
        this.context= context;
        final LayoutInflater inflater = LayoutInflater.from(context);
        // With a null list view, onCreate does nothing beyond storing the margin and context.
        if(bookHabitsListView!=null) {
            // The about card is added before the chapters, so it sits on top. It is added only on
            // MainUserActivity and outside chapter-only mode.
            if( context instanceof MainUserActivity && !onlyChapterPresenter) {
                addAboutView(context, inflater);
            }
            addBookStructureViews(context, inflater);
        }
    }
}
