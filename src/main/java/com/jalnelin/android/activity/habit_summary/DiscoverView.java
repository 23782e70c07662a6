/*
 * Builds a vertical discovery screen by stacking section views (daily action, popular habits,
 * popular skills, category rows, book and habit lists) into this LinearLayout, one section per
 * public add call, in call order. Most sections inflate the same books_category_layout and show
 * only the parts they need. Every section shares the click listeners given to the six-listener
 * constructor and passes the tapped item's habit id or category key through the view tag.
 * applySearchFilter clears the screen and rebuilds it as a book list filtered through its adapter,
 * followed by repository-filtered habits. Images load asynchronously through Glide.
 */
package com.jalnelin.android.activity.habit_summary;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.FacebookSdk;
import com.jalnelin.android.MultiProjectUtils;
import com.jalnelin.android.R;
import com.jalnelin.android.activity.books_selection.CategoryListAdapter;
import com.jalnelin.android.activity.paths.PathUtils;
import com.jalnelin.android.activity.paths.SkillAdapter;
import com.jalnelin.android.model.book.Book;
import com.jalnelin.android.model.book.BookCategory;
import com.jalnelin.android.model.book.BooksMapper;
import com.jalnelin.android.model.habit.Habit;
import com.jalnelin.android.model.habit.util.HabitUtils;
import com.jalnelin.android.model.pathways.Skill;
import com.jalnelin.android.model.repository.HabitsRepository;
import com.jalnelin.android.repository.RepositoryFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DiscoverView extends LinearLayout {

    /**
     * Bound to the main looper so that work posted from createSmallCategoryView runs on the UI
     * thread. Field initializers run after the super constructor, so getContext() is already set
     * here.
     */
    private Handler mHandler = new Handler(getContext().getMainLooper());
    /**
     * The listener that is notified of book card taps
     */
    private View.OnClickListener onBookCardClickListener;
    /**
     * Receives taps on habit rows and on the daily action button. The tapped view's tag holds the
     * habit id.
     */
    private View.OnClickListener onHabitCardClickListener;

    /**
     * The listener that is notified of category card taps
     */
    private View.OnClickListener onCategoryClickListener;
    /**
     * The listener that is notified of browse by category card taps
     */

    private View.OnClickListener onBrowseByCategoryClickListener;

    /**
     * Receives taps on popular-habit rows for which isHabitLocked returns true, in place of
     * onHabitCardClickListener.
     */
    private View.OnClickListener onLockHabitClickListener;
    /**
     * Passed to SkillAdapter for the popular skills section.
     */
    private View.OnClickListener onSkillClickListener;

    /**
     * Holds the last non-empty search pattern. Only applySearchFilter sets it.
     */
    private String pattern = "";
    /**
     * Keeps addListedHabits to one habit list. It is set on the first call and cleared only by a
     * non-empty applySearchFilter.
     */
    private boolean isAddHabitList = false;

    // =====================================================================================================
    // =============================================CONSTRUCTORS============================================
    // =====================================================================================================

    public DiscoverView(Context context) {
        super(context);
        initView();
    }

    public DiscoverView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DiscoverView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public DiscoverView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Only this constructor stores listeners. The other constructors leave all six null, so views
     * built from them get null click listeners.
     */
    public DiscoverView(Context context, View.OnClickListener onBookCardClickListener,
                        View.OnClickListener onHabitCardClickListener,
                        View.OnClickListener onCategoryClickListener,
                        View.OnClickListener onBrowseByCategoryClickListener,
                        View.OnClickListener onLockHabitClickListener, View.OnClickListener onSkillClickListener) {
        super(context);
        initView();

        this.onBookCardClickListener = onBookCardClickListener;
        this.onHabitCardClickListener = onHabitCardClickListener;
        this.onCategoryClickListener = onCategoryClickListener;
        this.onBrowseByCategoryClickListener = onBrowseByCategoryClickListener;
        this.onLockHabitClickListener = onLockHabitClickListener;
        this.onSkillClickListener = onSkillClickListener;
    }


    // =====================================================================================================
    // ===============================================UTILITIES=============================================
    // =====================================================================================================

    private void addRegularCategories(Map<BookCategory, List<Book>> categoriesMapping) {
        // Nothing is inflated without a context. The public overload has already mapped the books
        // by then.
        if (getContext() == null)
            return;
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());

        // Each category becomes one horizontal row, appended in the map's iteration order.
        for (Map.Entry<BookCategory, List<Book>> entry : categoriesMapping.entrySet()) {
            View categoryView = createRegularCategoryView(entry.getKey(), entry.getValue(), layoutInflater);
            this.addView(categoryView, createCategoryLayoutParams());
        }
    }

    private View createBookCategoryListView(LayoutInflater layoutInflater, List<BookCategory> bookCategories) {
        View categoryView = layoutInflater.inflate(R.layout.books_category_layout, this, false);
        // The header area is hidden, so this section shows only the list.
        categoryView.findViewById(R.id.relativeLayout).setVisibility(GONE);

        RecyclerView categoryBooksRecyclerView = categoryView.findViewById(R.id.categoryBooks);
        LinearLayout linearLayout = categoryView.findViewById(R.id.categoryLinearLayout);
        linearLayout.setPadding(0, 0, 0, 0);

        categoryBooksRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        SnapHelper helper = new SnapToItem(8);
        helper.attachToRecyclerView(categoryBooksRecyclerView);

        // Category taps go straight to onCategoryClickListener through the adapter.
        CategoryListAdapter adapter = new CategoryListAdapter(getContext(), bookCategories, onCategoryClickListener);

        categoryBooksRecyclerView.setAdapter(adapter);
        categoryBooksRecyclerView.addItemDecoration(new BooksRecyclerMarginDecorator(0, LinearLayout.VERTICAL));

        return categoryView;
    }

    /**
     * Fills the parent and has smallMargin on all four sides. Used by the list sections and the
     * skills section.
     */
    private LayoutParams createBookListLayoutParams() {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        int margin = getResources().getDimensionPixelSize(R.dimen.smallMargin);
        layoutParams.setMargins(margin, margin, margin, margin);
        return layoutParams;
    }

    /**
     * Same as createBookListLayoutParams, but the left and right margins are zero, so the habit
     * list spans the full width.
     */
    private LayoutParams createBookListLayoutParamsWithoutVerticalMargin() {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        int margin = getResources().getDimensionPixelSize(R.dimen.smallMargin);
        layoutParams.setMargins(0, margin, 0, margin);
        return layoutParams;
    }

    /**
     * A true isVerticalList gives a horizontally scrolling list with normalMargin spacing. A false
     * value gives a vertical list with no spacing. The same flag also goes to BookListAdapter.
     */
    private View createBookListView(LayoutInflater layoutInflater, List<Book> bookList, boolean isVerticalList) {
        View categoryView = layoutInflater.inflate(R.layout.books_category_layout, this, false);
        categoryView.findViewById(R.id.relativeLayout).setVisibility(GONE);

        RecyclerView categoryBooksRecyclerView = categoryView.findViewById(R.id.categoryBooks);
        LinearLayout linearLayout = categoryView.findViewById(R.id.categoryLinearLayout);
        linearLayout.setPadding(0, 0, 0, 0);
        if (isVerticalList) {
            categoryBooksRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(),
                    LinearLayoutManager.HORIZONTAL, false));

        } else
            categoryBooksRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(),
                    LinearLayoutManager.VERTICAL, false));

        SnapHelper helper = new SnapToItem(8);
        helper.attachToRecyclerView(categoryBooksRecyclerView);

        BookListAdapter adapter = new BookListAdapter(bookList, onBookCardClickListener, isVerticalList);
        // The observer is registered before setAdapter and is given the whole section view along
        // with the adapter.
        adapter.registerAdapterDataObserver(new BooksAdapterObserver(categoryView, adapter));

        categoryBooksRecyclerView.setAdapter(adapter);

        // Spacing stays zero for the vertical list.
        int spacing = 0;
        if (isVerticalList)
            spacing = getResources().getDimensionPixelSize(R.dimen.normalMargin);

        // The orientation must match the layout manager chosen above.
        categoryBooksRecyclerView.addItemDecoration(new BooksRecyclerMarginDecorator(spacing, isVerticalList ? BooksRecyclerMarginDecorator.HORIZONTAL : BooksRecyclerMarginDecorator.VERTICAL));

        return categoryView;
    }

    /**
     * Has no bottom margin, so stacked sections are separated only by each one's top margin.
     */
    private LayoutParams createCategoryLayoutParams() {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        int margin = getResources().getDimensionPixelSize(R.dimen.smallMargin);
        layoutParams.setMargins(margin, margin, margin, 0);
        return layoutParams;
    }

    private View createDailyActionView(LayoutInflater layoutInflater, List<Habit> nonModifiedHabits) {
        // Only the first habit is shown. Callers check that the list is non-empty before calling.
        Habit habit = nonModifiedHabits.get(0);
        View dailyActionView = layoutInflater.inflate(R.layout.daily_action_view, this, false);
        TextView habitTitle = dailyActionView.findViewById(R.id.habit_title_tv);
        ImageView habitLogo = dailyActionView.findViewById(R.id.habit_logo_iv);
        Button actionButton = dailyActionView.findViewById(R.id.start_acquiring_button);
        // The habit id rides on the button's tag so that onHabitCardClickListener can tell which
        // habit was tapped.
        actionButton.setTag(habit.getId());

        actionButton.setOnClickListener(onHabitCardClickListener);
        habitTitle.setText(habit.getTitle());
        // The logo always uses color position 0. Glide is bound to the application context
        // obtained from FacebookSdk, not to this view's context.
        habitLogo.setColorFilter(PathUtils.getColorFilter(FacebookSdk.getApplicationContext(), 0));
        Glide.with(FacebookSdk.getApplicationContext()).load(habit.getThumbnail()).
                apply(new RequestOptions().placeholder(R.drawable.recently_added).
                        diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).transforms(new RoundedCorners(10))).into(habitLogo);
        return dailyActionView;
    }

    /**
     * Uses the layout's categoryHabits RecyclerView rather than categoryBooks, and hides the
     * header. The adapter receives both the open and the locked habit listeners.
     */
    private View createHabitListView(LayoutInflater layoutInflater, List<Habit> habitList) {
        View categoryView = layoutInflater.inflate(R.layout.books_category_layout, this, false);
        categoryView.findViewById(R.id.relativeLayout).setVisibility(GONE);

        RecyclerView categoryHabitsRecyclerView = categoryView.findViewById(R.id.categoryHabits);
        LinearLayout linearLayout = categoryView.findViewById(R.id.categoryLinearLayout);
        linearLayout.setPadding(0, 0, 0, 0);
        categoryHabitsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false));

        SnapHelper helper = new SnapToItem(0);
        helper.attachToRecyclerView(categoryHabitsRecyclerView);

        HabitListAdapter adapter = new HabitListAdapter(FacebookSdk.getApplicationContext(), habitList, onHabitCardClickListener, onLockHabitClickListener);
        adapter.registerAdapterDataObserver(new HabitsAdapterObserver(categoryView, adapter));

        categoryHabitsRecyclerView.setAdapter(adapter);
        categoryHabitsRecyclerView.addItemDecoration(new BooksRecyclerMarginDecorator(0, LinearLayout.VERTICAL));

        return categoryView;
    }

    /**
     * Shows at most five habits, in the set's iteration order, as plain child views instead of a
     * RecyclerView. The see-all button is hidden but still takes up space.
     */
    private View createPopularHabitsListView(Set<Habit> popularHabits, final LayoutInflater layoutInflater) {
        View categoryView = layoutInflater.inflate(R.layout.books_category_layout, this, false);

        LinearLayout linearLayout = categoryView.findViewById(R.id.categoryLinearLayout);
        // Adds a smallMargin top padding that createBookCategoryListView and createBookListView
        // set to zero.
        linearLayout.setPadding(0, layoutInflater.getContext().getResources().getDimensionPixelSize(R.dimen.smallMargin), 0, 0);

        TextView categoryTitle = categoryView.findViewById(R.id.categoryTitle);
        categoryTitle.setText(R.string.popularHabits);

        Button seeAllButton = categoryView.findViewById(R.id.seeAllButton);

        seeAllButton.setVisibility(View.INVISIBLE);

        //Making sure the RecyclerView won't be shown
        categoryView.findViewById(R.id.categoryBooks).setVisibility(GONE);

        //Our views will be inserted in a regular LinearLayout
        LinearLayout categoryLinearLayout = categoryView.findViewById(R.id.categoryList);
        categoryLinearLayout.setVisibility(VISIBLE);

        //The view might show a maximum of 5 habits
        int numOfShownHabits = 0;
        Iterator<Habit> popularHabitsIterator = popularHabits.iterator();

        //Iterating over the habit list, we'll add the views
        while (popularHabitsIterator.hasNext()) {
            Habit habit = popularHabitsIterator.next();
            // The row count doubles as the color position, so each of the up to five rows gets its
            // own filter from PathUtils, starting at 0.
            View popularHabitView = createPopularHabitsView(categoryLinearLayout, layoutInflater, habit, numOfShownHabits == popularHabits.size() - 1, numOfShownHabits);

            categoryLinearLayout.addView(popularHabitView, createSmallCategoryLayoutParams());

            numOfShownHabits++;

            //Make sure the view won't show any more than 5 habits
            if (numOfShownHabits >= 5) {
                break;
            }
        }
        return categoryView;
    }

    /**
     * Inflates one row and chooses its click target and trailing icon by lock state. The row's tag
     * is the habit id in both cases.
     */
    private View createPopularHabitsView(ViewGroup categoriesLayout, LayoutInflater layoutInflater,
                                         Habit habit, boolean isLastItem, int colorPosition) {
        View popularHabitView = layoutInflater.inflate(R.layout.hs_user_habit_row, categoriesLayout, false);

        TextView habitTitle = popularHabitView.findViewById(R.id.hsHabitShortTitle);
        habitTitle.setText(habit.getTitle());

        //Will load the habit thumbnail async
        ImageView logo = popularHabitView.findViewById(R.id.hsHabitCategoryImage);

        Glide.with(getContext()).load(habit.getThumbnail()).
                apply(new RequestOptions().placeholder(R.drawable.default_habit_logo).
                        diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)).into(logo);
        // The filter is set right after the asynchronous Glide request, so it applies to the
        // placeholder and to the image once it arrives.
        logo.setColorFilter(PathUtils.getColorFilter(FacebookSdk.getApplicationContext(), colorPosition));

        popularHabitView.setTag(habit.getId());

        // A locked row gets the padlock icon and onLockHabitClickListener. An open row gets a
        // chevron and onHabitCardClickListener.
        boolean isHabitLocked = isHabitLocked(getContext(), habit.getId());

        ImageView padlockImage = popularHabitView.findViewById(R.id.hsPadlockImage);

        Drawable imageDrawable;
        if (isHabitLocked) {
            imageDrawable = ContextCompat.getDrawable(FacebookSdk.getApplicationContext(), R.drawable.icons8padlock);
            popularHabitView.setOnClickListener(onLockHabitClickListener);
        } else {
            imageDrawable = ContextCompat.getDrawable(FacebookSdk.getApplicationContext(), R.drawable.ic_chevron_right);
            popularHabitView.setTag(habit.getId());
            popularHabitView.setOnClickListener(onHabitCardClickListener);
        }
        // Both icons are multiplied with the semi-transparent black color, which darkens the
        // drawable. The drawable comes from ContextCompat.getDrawable, so it is not mutated first.
        imageDrawable.setColorFilter(ContextCompat.getColor(FacebookSdk.getApplicationContext(),
                R.color.blackColor33Alpha), PorterDuff.Mode.MULTIPLY);
        padlockImage.setImageDrawable(imageDrawable);
        return popularHabitView;
    }

    /**
     * Shows a titled vertical list of skills in popular_skills_rv with the see-all button removed.
     */
    private View createPopularSkillsView(LayoutInflater inflate, List<Skill> skills) {
        View categoryView = inflate.inflate(R.layout.books_category_layout, this, false);
        categoryView.findViewById(R.id.seeAllButton).setVisibility(View.GONE);
        TextView categoryTitle = categoryView.findViewById(R.id.categoryTitle);
        categoryTitle.setText(FacebookSdk.getApplicationContext().getString(R.string.popular_skills));

        RecyclerView recyclerView = categoryView.findViewById(R.id.popular_skills_rv);
        // With nested scrolling off, this list does not take part in nested scrolling with an
        // enclosing scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

        SnapHelper helper = new SnapToItem(8);
        helper.attachToRecyclerView(recyclerView);

        // The final false argument is passed to SkillAdapter unchanged.
        SkillAdapter adapter = new SkillAdapter(onSkillClickListener, skills, FacebookSdk.getApplicationContext(), false);
        recyclerView.setAdapter(adapter);
        return categoryView;


    }

    /**
     * Builds one titled, horizontally scrolling row of books for a single category.
     */
    private View createRegularCategoryView(BookCategory category, List<Book> books, LayoutInflater layoutInflater) {
        View categoryView = layoutInflater.inflate(R.layout.books_category_layout, this, false);
        Button seeAllButton = categoryView.findViewById(R.id.seeAllButton);

        // See-all appears only when the category has five or more books. For example, four books
        // make it invisible but still space-holding. With five or more, its tag is the category
        // key for onCategoryClickListener.
        if (books.size() < 5)
            seeAllButton.setVisibility(INVISIBLE);
        else {
            seeAllButton.setTag(category.getKey());
            seeAllButton.setOnClickListener(onCategoryClickListener);
        }

        TextView categoryTitle = categoryView.findViewById(R.id.categoryTitle);
        categoryTitle.setText(category.getName());

        RecyclerView categoryBooksRecyclerView = categoryView.findViewById(R.id.categoryBooks);
        categoryBooksRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false));

        SnapHelper helper = new SnapToItem(3);
        helper.attachToRecyclerView(categoryBooksRecyclerView);

        BookCollectionAdapter adapter = new BookCollectionAdapter(books, onBookCardClickListener);
        adapter.registerAdapterDataObserver(new BooksAdapterObserver(categoryView, adapter));

        categoryBooksRecyclerView.setAdapter(adapter);
        // Horizontal rows get normalMargin spacing between items, matching the horizontal layout
        // manager.
        categoryBooksRecyclerView.addItemDecoration(new BooksRecyclerMarginDecorator(getResources()
                .getDimensionPixelSize(R.dimen.normalMargin), BooksRecyclerMarginDecorator.HORIZONTAL));
        return categoryView;
    }

    /**
     * Lists up to three categories as plain rows. A category is skipped when it has no book ids,
     * or when its key is "your_books" under one particular project name.
     */
    private View createSmallCategoriesListView(Set<BookCategory> bookCategories, LayoutInflater layoutInflater) {
        View categoryView = layoutInflater.inflate(R.layout.books_category_layout, this, false);

        LinearLayout linearLayout = categoryView.findViewById(R.id.categoryLinearLayout);
        linearLayout.setPadding(0, layoutInflater.getContext().getResources().getDimensionPixelSize(R.dimen.smallMargin), 0, 0);

        TextView categoryTitle = categoryView.findViewById(R.id.categoryTitle);
        categoryTitle.setText(R.string.browseByCategory);

        Button seeAllButton = categoryView.findViewById(R.id.seeAllButton);

        //Making sure the RecyclerView won't be shown
        categoryView.findViewById(R.id.categoryBooks).setVisibility(GONE);

        //Our views will be inserted in a regular LinearLayout
        LinearLayout categoryLinearLayout = categoryView.findViewById(R.id.categoryList);
        categoryLinearLayout.setVisibility(VISIBLE);

        //The view might show a maximum of 3 categories
        int numOfShownCategories = 0;
        Iterator<BookCategory> bookCategoriesIterator = bookCategories.iterator();

        //Iterating over the category list, we'll add the views
        while (bookCategoriesIterator.hasNext()) {
            BookCategory category = bookCategoriesIterator.next();
            if (category.getBookIds().size() <= 0 || (MultiProjectUtils.getProjectName(this.getContext()).equals("_productivitymentor")
                    && category.getKey().equals("your_books")))
                continue;

            // isLastItem compares the shown count with the full set size, so skipped categories
            // shift which row, if any, loses its divider line.
            View smallCategoryView = createSmallCategoryView(categoryLinearLayout, layoutInflater, category, numOfShownCategories == bookCategories.size() - 1, numOfShownCategories);

            categoryLinearLayout.addView(smallCategoryView, createSmallCategoryLayoutParams());

            numOfShownCategories++;

            //Make sure the view won't show any more than 3 small-categories
            if (numOfShownCategories >= 3)
                break;
        }
        // See-all is wired to onBrowseByCategoryClickListener only when the limit of three was
        // reached. For example, five categories with one empty show three rows plus see-all, while
        // two usable categories leave it invisible.
        if (numOfShownCategories < 3)
            seeAllButton.setVisibility(INVISIBLE);
        else
            seeAllButton.setOnClickListener(onBrowseByCategoryClickListener);
        return categoryView;
    }

    /**
     * The 16 here are raw pixels, not dimension resources, so the spacing does not scale with
     * screen density.
     */
    private LayoutParams createSmallCategoryLayoutParams() {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(16, 16, 16, 16);
        return layoutParams;
    }

    /**
     * Builds one category row. Its tag is the category key, and taps go to
     * onCategoryClickListener.
     */
    private View createSmallCategoryView(ViewGroup categoriesLayout, LayoutInflater layoutInflater,
                                         BookCategory category, boolean isLastItem, int colorPosition) {
        View smallCategoryView = layoutInflater.inflate(R.layout.books_small_category_cell, categoriesLayout, false);
        TextView categoryName = smallCategoryView.findViewById(R.id.categoryName);
        categoryName.setText(category.getName());
        // The last row drops its divider line.
        if (isLastItem)
            smallCategoryView.findViewById(R.id.horizontalLine).setVisibility(GONE);

        //Will load the category icon async
        final ImageView imageView = smallCategoryView.findViewById(R.id.categoryImageView);

        // Only the request is built here. Calling into() is deferred to the posted Runnable below.
        final RequestBuilder<Drawable> builder = Glide.with(getContext()).load(category.getIcon()).
                apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC));


        // Posting to the main-looper handler moves the into() call to a later message on the UI
        // thread, after the current build of the section returns.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                builder.into(imageView);
            }
        });


        imageView.setColorFilter(PathUtils.getColorFilter(FacebookSdk.getApplicationContext(), colorPosition));

        smallCategoryView.setTag(category.getKey());
        smallCategoryView.setOnClickListener(onCategoryClickListener);
        return smallCategoryView;
    }

    /**
     * Every constructor calls this, so every section stacks vertically.
     */
    private void initView() {
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Habit id 0 never counts as locked. Any other id is locked when HabitUtils reports it
     * unavailable to the user. The Long is unboxed for the comparison, so a null id would throw a
     * NullPointerException.
     */
    private boolean isHabitLocked(Context context, Long habitId) {
        if (habitId == 0)
            return false;
        return !HabitUtils.isHabitAvailableToUser(context, habitId);
    }

    // =====================================================================================================
    // =========================================PUBLIC UTILITIES============================================
    // =====================================================================================================

    public void addDailyActions(List<Habit> dailyActionList) {
        // A null or empty list adds nothing.
        if (dailyActionList != null && dailyActionList.size() > 0) {
            View dailyActionView = createDailyActionView(LayoutInflater.from(getContext()), dailyActionList);
            this.addView(dailyActionView, createCategoryLayoutParams());
        }
    }

    public void addListedBooks(List<Book> books, boolean isVerticalList) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // Lists of three or more books are sorted in place by Book's natural order and then
        // reversed, giving descending order. Lists of one or two keep the caller's order. The
        // caller's list is changed.
        if (books != null && books.size() > 2) {
            Collections.sort(books);
            Collections.reverse(books);
        }
        View categoryView = createBookListView(layoutInflater, books, isVerticalList);
        this.addView(categoryView, createBookListLayoutParams());
    }

    public void addListedCategory(List<BookCategory> categories) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View categoryView = createBookCategoryListView(layoutInflater, categories);
        this.addView(categoryView, createBookListLayoutParams());
    }

    /**
     * Adds a habit list only when no habit list has been added since construction or since the
     * last non-empty applySearchFilter. Later calls are ignored.
     */
    public void addListedHabits(List<Habit> habitList) {
        if (!isAddHabitList) {
            View categoryView = createHabitListView(LayoutInflater.from(getContext()), habitList);
            this.addView(categoryView, createBookListLayoutParamsWithoutVerticalMargin());
        }
        isAddHabitList = true;
    }

    /**
     * An empty set adds nothing.
     */
    public void addPopularActionsView(Set<Habit> habitSet) {
        if (habitSet.size() > 0) {
            View categoryView = createPopularHabitsListView(habitSet, LayoutInflater.from(getContext()));
            this.addView(categoryView, createCategoryLayoutParams());
        }
    }

    /**
     * A null or empty list adds nothing.
     */
    public void addPopularSkills(List<Skill> skillList) {
        if (skillList != null && skillList.size() > 0) {
            this.addView(createPopularSkillsView(LayoutInflater.from(getContext()), skillList), createBookListLayoutParams());
        }
    }

    public void addRegularCategories(Context context, Set<BookCategory> categories) {
        // BooksMapper resolves each category to its books, and the private overload then adds one
        // row per entry.
        Map<BookCategory, List<Book>> categoriesMapping = new BooksMapper().getBooksByCategories(context, categories);
        this.addRegularCategories(categoriesMapping);
    }

    /**
     * The section is added even when every category was skipped. In that case it shows only its
     * title and an invisible see-all button.
     */
    public void addSmallCategories(Set<BookCategory> bookCategories) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View categoryView = createSmallCategoriesListView(bookCategories, layoutInflater);
        this.addView(categoryView, createCategoryLayoutParams());
    }

    /**
     * Rebuilds the screen from the repositories: first all books, filtered through the list
     * adapter, then the habits the repository matches to the pattern.
     */
    public void applySearchFilter(String newPattern) {
        // A null or empty pattern just clears the screen. It leaves pattern and isAddHabitList
        // unchanged.
        if (newPattern == null || newPattern.isEmpty()) {
            this.removeAllViews();
            return;
        }

        this.removeAllViews();
        // Cleared so that the addListedHabits call below is not ignored.
        isAddHabitList = false;
        Set<Book> books = RepositoryFactory.getBooksRepository(getContext()).getAllBooks();
        pattern = newPattern;

        HabitsRepository habitsRepository = RepositoryFactory.getHabitsRepository(getContext());

        // The true flag gives the horizontal book list. All books are loaded first and narrowed by
        // the adapter's filter afterwards.
        addListedBooks(new ArrayList<>(books), true);

        // getChildAt(0) is the book list, because all views were removed just above and this list
        // was the first one added. The adapter must implement Filterable, or the cast throws
        // ClassCastException. The book filter receives the pattern in lower case.
        RecyclerView booksRecycle = this.getChildAt(0).findViewById(R.id.categoryBooks);
        ((Filterable) booksRecycle.getAdapter()).getFilter().filter(newPattern.toLowerCase());

        // The habit repository receives the pattern as typed, not lower-cased.
        addListedHabits(new ArrayList<>(habitsRepository.getFiltredHabits(pattern)));
    }
}
