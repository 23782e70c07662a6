/*
 * Builds the book discovery screen and routes taps on it to other screens. When the view is
 * created, it looks up skills for the books of the most_popular category off the main thread. It
 * then assembles a DiscoverView from daily-action habits, those skills, a trimmed list of regular
 * categories and a list of small categories, and adds it to the scroll container. The click
 * listeners handed to that view read the tapped view's tag. They either replace the content of
 * fragment_book_edit_cointainer with a details, category, browse, search or skill fragment (each
 * on the back stack), or start an exploration or purchase activity. On every resume it may also
 * open a book id passed through the host activity's intent.
 */
package com.jalnelin.android.activity.habit_summary;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.transition.ArcMotion;
import android.transition.Slide;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import com.facebook.FacebookSdk;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.jalnelin.android.BaseFragment;
import com.jalnelin.android.MultiProjectUtils;
import com.jalnelin.android.R;
import com.jalnelin.android.activity.books_selection.BookDetailsFragment;
import com.jalnelin.android.activity.books_selection.BrowseByCategoryFragment;
import com.jalnelin.android.activity.books_selection.CategoryBooksFragment;
import com.jalnelin.android.activity.exploration.BookHabitsExplorationActivity;
import com.jalnelin.android.activity.paths.PathwaysViewModel;
import com.jalnelin.android.activity.paths.SkillFragment;
import com.jalnelin.android.activity.user.AllPremiumPlansActivity;
import com.jalnelin.android.model.book.BookCategory;
import com.jalnelin.android.model.book.BookCategoryUtils;
import com.jalnelin.android.model.book.BooksFactory;
import com.jalnelin.android.model.daily_action.DailyAction;
import com.jalnelin.android.model.daily_action.DailyActionUtils;
import com.jalnelin.android.model.event.EventLogger;
import com.jalnelin.android.model.habit.Habit;
import com.jalnelin.android.model.habit.HabitFactory;
import com.jalnelin.android.model.habit.UserHabitsWrapper;
import com.jalnelin.android.model.pathways.PathwayFactory;
import com.jalnelin.android.model.pathways.Skill;
import com.jalnelin.android.model.repository.HabitsRepository;
import com.jalnelin.android.repository.DailyActionsRepository;
import com.jalnelin.android.repository.PopularActionsRepository;
import com.jalnelin.android.repository.RepositoryFactory;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class EditBooksFragment extends BaseFragment {

    public static final String TAG = "edit.books.frag";
    public static final String CUSTOME_VIEW = "custom_view";

    private LinearLayout mLinearLayoutHeader;
    private ImageView mSearchImageView;
    /**
     * Created with the fragment and bound to the looper of the thread that constructs it; used
     * only to delay the requested-book check in showRequestedBookIdNeeded.
     */
    private final Handler handler = new Handler();
    private NestedScrollView categoriesContainer;
    /**
     * Loaded once in onCreate. initBooks reads the most_popular book ids from it, and
     * startBrowseByCategoryBooks hands all of it on; createDiscoverView loads its own copy
     * instead.
     */
    private Set<BookCategory> allCategories;
    private PathwaysViewModel mSkillsViewModel;
    private boolean isLinearLayoutVisible = false;
    /**
     * Set by initBooks on each onCreateView and disposed in onDestroyView, so at most one pending
     * skill query is tied to the current view.
     */
    private Disposable skillsDisposable;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the application context so the loaded set does not depend on the activity instance
        // that happens to be attached.
        allCategories = BookCategoryUtils.getCategoriesByInteresting(getActivity().getApplicationContext());
        // Taken from the activity's ViewModel store, not the fragment's, so a skill id stored by
        // OnSkillClickListener is still held after this fragment has been replaced.
        mSkillsViewModel = ViewModelProviders.of(getActivity()).get(PathwaysViewModel.class);
    }

    @Nullable
    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_book_edit, container, false);
        categoriesContainer = root.findViewById(R.id.categories_container);
        mLinearLayoutHeader = root.findViewById(R.id.ebpHeader);
        mSearchImageView = root.findViewById(R.id.search_image_view);
        // Goes through the static onSearchImageClicked with this fragment as the target, which
        // opens the search fragment.
        mSearchImageView.setOnClickListener(v -> onSearchImageClicked(this, v));
        // Must run after categoriesContainer is assigned above, because the query callback adds
        // the built discover view to that container.
        initBooks();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The skill query started in onCreateView must not build a discover view for a dead view.
        if (skillsDisposable != null) {
            skillsDisposable.dispose();
        }
    }

    @Override
    public void updateView() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the activity window's shared-element enter transition is set
        // again each time this fragment comes back.
        initBookClickAnimation();
        // Also runs on every resume; the intent extra it reads is removed once handled, so a book
        // is opened at most once per request.
        showRequestedBookIdNeeded();
    }

    private void initBookClickAnimation() {
        // set how will be a new activity coming
        Slide slide = new Slide();
        slide.setPathMotion(new ArcMotion());
        // Uses the platform's short animation time so the slide matches the system's standard
        // quick transitions.
        slide.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
        getActivity().getWindow().setSharedElementEnterTransition(slide);
    }

    private void initBooks() {
        // Returns early when the fragment is detached, because the repositories below need a
        // Context.
        if (getContext() == null || !isAdded()) return;

        List<Long> popularBooks = new ArrayList<>();
        // Scans for the first category keyed most_popular. If there is none, the skill query runs
        // with an empty id list and the view is still built from whatever skills come back.
        for (BookCategory category : allCategories) {
            if (category.getKey().equals("most_popular")) {
                popularBooks = category.getBookIds();
                break;
            }
        }

        // The skill query runs on the io scheduler and the result is delivered on the main thread,
        // where the view is built. onDestroyView disposes it.
        skillsDisposable = PathwayFactory.getSkills(RepositoryFactory.getSkillDao(getContext())).getSkillDao()
                .getSkillForBooks(popularBooks).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<Skill>>() {
            @Override
            public void accept(List<Skill> skillList) throws Exception {
                // getContext() is read when the result is delivered, not when the query started.
                // The DiscoverView is built on the main thread because it creates views.
                final DiscoverView discoverView = createDiscoverView(getContext(), skillList);
                // Posting defers the addView to the container's next pass through the message
                // queue instead of adding it inside the subscriber callback.
                categoriesContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        categoriesContainer.addView(discoverView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                });
            }
        });
    }

    private DiscoverView createDiscoverView(Context context, List<Skill> skills) {
        // Both counts are 1: getSmallCategories then skips the first non-special category, and
        // getRegularCategories reserves one slot for a non-preferred category.
        int mostPopularCardsCount = 1;
        int regularCardsCount = 1;
        // Holds only most_popular; the loop below uses it to decide which regular categories are
        // always shown.
        Set<String> activeCategories = Sets.newHashSet("most_popular");

        DiscoverView discoverView = new DiscoverView(context, new OnBookCardListener(), new OnHabitClickListener(),
                new OnCategoryClickListener(), new OnBrowseByCategoryClickListener(), new OnLockClickListener(),
                new OnSkillClickListener());

        // Reloaded here rather than taken from allCategories, so the small and regular lists
        // reflect the current category state.
        Set<BookCategory> categoriesByInteresting = BookCategoryUtils.getCategoriesByInteresting(context);
        List<BookCategory> smallCategories = getSmallCategories(categoriesByInteresting, mostPopularCardsCount);
        List<BookCategory> regularCategories = getRegularCategories(context, categoriesByInteresting, regularCardsCount);
        List<Habit> dailyActions = getDailyActions(context);
        // drop categories without books
        Iterator<BookCategory> itr = regularCategories.iterator();
        while (itr.hasNext()) {
            BookCategory category = itr.next();
            if (category.getBookIds() == null) {
                itr.remove();
            }
        }

        discoverView.addDailyActions(dailyActions);
        discoverView.addPopularSkills(skills);
        // A regular category is added when its key is a substring of most_popular. Among the
        // others, only the first in list order is added, tracked by addedRegularCount. For keys
        // [your_books, recommended, recent], only your_books is added. Each category goes in as
        // its own one-element set, so the view receives them one at a time in list order.
        if (!regularCategories.isEmpty()) {
            int addedRegularCount = 0;
            for (String category : activeCategories) {
                for (int i = 0; i < regularCategories.size(); i++) {
                    if (category.contains(regularCategories.get(i).getKey())) {
                        discoverView.addRegularCategories(context,
                                Sets.newHashSet(regularCategories.get(i)));
                    } else if (addedRegularCount < 1) {
                        discoverView.addRegularCategories(context,
                                Sets.newHashSet(regularCategories.get(i)));
                        addedRegularCount++;
                    }
                }
            }
        }

        // In the _productivitymentor project, every category ranked by interest is shown as a
        // small category. Otherwise the list from getSmallCategories is used, which leaves out
        // preferred keys and the first non-special category. The LinkedHashSet keeps the list
        // order.
        if (MultiProjectUtils.getProjectName(FacebookSdk.getApplicationContext())
                .equals("_productivitymentor")) {
            discoverView.addSmallCategories(Sets.newLinkedHashSet(categoriesByInteresting));
        } else {
            discoverView.addSmallCategories(Sets.newLinkedHashSet(smallCategories));
        }

        return discoverView;
    }

    private List<BookCategory> getRegularCategories(Context context, Set<BookCategory> books, int popularCount) {
        // These keys get fixed positions in the result: index 0 in the key list goes to the front,
        // and later keys are appended. The _productivitymentor project uses only your_books.
        List<String> regularCategories = Arrays.asList("recommended", "recent");
        if (MultiProjectUtils.getProjectName(FacebookSdk.getApplicationContext())
                .equals("_productivitymentor")) {
            regularCategories = Arrays.asList("your_books");
        }

        List<BookCategory> categories = Lists.newArrayList();
        //placeholders
        for (int i = 0; i < regularCategories.size() + popularCount; i++) {
            categories.add(BooksFactory.createBookCategory(
                    null,
                    "",
                    "",
                    true,
                    null,
                    0));
        }
        if (books != null) {
            int popularPlaceholdersLeft = popularCount;
            for (BookCategory category : books) {
                // A your_books category with one book or none is skipped here.
                // getUserBooksCategory below builds its own your_books entry when the user has two
                // or more books.
                if (category.getKey().equals("your_books") && category.getBookIds().size() <= 1) {
                    continue;
                }
                // With the default keys and popularCount 1, the list starts as [P, P, P].
                // recommended is inserted at 0 to give [recommended, P, P, P]. The first
                // non-special category with no listed key is inserted at index 2, giving
                // [recommended, P, X, P, P]. recent is appended at the end. The outcome depends on
                // the iteration order of the incoming set.
                int categoryIndex = regularCategories.indexOf(category.getKey());
                if (categoryIndex != -1) {
                    if (categoryIndex > 0) {
                        categories.add(category);
                    } else {
                        categories.add(categoryIndex, category);
                    }
                } else if (popularPlaceholdersLeft != 0 && !category.isSpecial()) {
                    // popularCount + 2 - popularPlaceholdersLeft is 2 for the first such category
                    // when popularCount is 1. Once popularPlaceholdersLeft reaches zero, later
                    // non-preferred categories are not added at all.
                    int indexReplace = popularCount + 2 - popularPlaceholdersLeft;
                    categories.add(indexReplace, category);
                    popularPlaceholdersLeft--;
                }
            }
        }
        // Null when the user's in-progress habits cover fewer than two distinct books.
        BookCategory userBookCategory = getUserBooksCategory();
        if (userBookCategory != null) {
            // The placeholder loop always leaves entries in the list, so this branch is the one
            // taken and the user category becomes the first element.
            if (!categories.isEmpty()) {
                categories.add(0, userBookCategory);
            } else {
                categories.add(userBookCategory);
            }

            // Each call writes the freshly built user category to the category repository.
            RepositoryFactory.getBookCategoriesRepository(context).save(userBookCategory);
        } else {
            BookCategory forEnterpriseCategory = BooksFactory.createBookCategory(
                    null,
                    "Made for your team",
                    "from_enterprise",
                    true,
                    null,
                    0);
            // Without a user category, the team category goes to index 1, right after the current
            // first entry.
            categories.add(1, forEnterpriseCategory);
        }

        return categories;
    }

    private List<Habit> getDailyActions(Context context) {
        DailyActionsRepository dailyActionsRepository = RepositoryFactory.getDailyActionsRepository(context);
        HabitsRepository habitsRepository = RepositoryFactory.getHabitsRepository(context);
        // Only keys in the active set are considered. A key with no stored daily action, or whose
        // habit id is not in the habit repository, is skipped silently. The result follows the
        // set's iteration order.
        Set<String> activeKeys = DailyActionUtils.getActiveKeys();
        List<Habit> habits = new ArrayList<>();
        for (String key : activeKeys) {
            DailyAction habitAction = dailyActionsRepository.load(key);
            if (habitAction == null) {
                continue;
            }
            Optional<Habit> habitOptional = habitsRepository.getHabitById(habitAction.getHabitId());
            if (habitOptional.isPresent()) {
                habits.add(habitOptional.get());
            }
        }

        return habits;
    }

    private List<Habit> getPopularActions(Context context) {
        PopularActionsRepository popularActionsRepository = RepositoryFactory.getPopularActionsRepository(context);
        HabitsRepository habitsRepository = RepositoryFactory.getHabitsRepository(context);
        List<Habit> habits = new ArrayList<>();
        for (String key : popularActionsRepository.loadAll()) {
             // Keys are parsed with Long.valueOf, so each stored key must be a decimal habit id;
             // any other string throws NumberFormatException.
             Optional<Habit> habitOptional = habitsRepository.getHabitById(Long.valueOf(key));
            if (habitOptional.isPresent()) {
                habits.add(habitOptional.get());
            }
        }

       return habits;
    }

    private BookCategory getUserBooksCategory() {
        UserHabitsWrapper wrapper = HabitFactory.loadAllInProgressUserHabits(RepositoryFactory
                .getUserRepository(getContext()), RepositoryFactory.getHabitsRepository(getContext()));

        // A set, so several habits from the same book count once. Habits from books 5, 5 and 9
        // give {5, 9}, size 2, and a category is built; two habits from book 5 give size 1 and
        // null is returned.
        Set<Long> bookIds = new HashSet<>();
        for (Habit habit : wrapper.getHabits()) {
            bookIds.add(habit.getBookId());
        }

        if (bookIds.size() < 2) {
            return null;
        }

        return BooksFactory.createBookCategory(
                new ArrayList<>(bookIds),
                "Practiced by you",
                "your_books",
                true,
                null,
                0);
    }


    /**
     * Returns the categories, in the set's iteration order, that are neither preferred keys nor
     * among the first mostPopularCount non-special categories. Special categories never use up the
     * count. With count 1 and input [A (non-special), recommended, B (special), C], A is skipped,
     * recommended is excluded and [B, C] is returned.
     */
    public static List<BookCategory> getSmallCategories(Set<BookCategory> books, int mostPopularCount) {
        List<String> preferredCategories = Arrays.asList(
                "recommended",
                "most_popular",
                "recent");

        if (MultiProjectUtils.getProjectName(FacebookSdk.getApplicationContext())
                .equals("_productivitymentor")) {
            preferredCategories = Arrays.asList(
                    "most_popular",
                    "recent");
        }

        List<BookCategory> otherCategories = Lists.newArrayList();
        if (books != null) {
            for (BookCategory category : books) {
                int categoryIndex = preferredCategories.indexOf(category.getKey());
                // The first mostPopularCount non-special categories are dropped even if their key
                // is not preferred; mostPopularCount is a local copy, so the caller's value is
                // unchanged.
                if (mostPopularCount != 0 && !category.isSpecial()) { //skip the first non-special categories
                    mostPopularCount--;
                } else if (categoryIndex == -1) { //if it's not a preferred category
                    otherCategories.add(category);
                }
            }
        }

        return otherCategories;
    }

    private void showSearchFragment() {
        SearchFragment searchFragment = new SearchFragment();
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Replaces whatever fills the shared container and pushes the change onto the back stack,
        // so Back returns to this screen.
        transaction.replace(R.id.fragment_book_edit_cointainer, searchFragment, "SearchFragment");
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private CardView findBookCardView(long bookId) {
        if (getView() != null && getView().getRootView() != null) {
            // Searches the whole window hierarchy from the root view, not just this fragment's
            // view. The long id is boxed to Long, so it matches tags that were set as Long values.
            View findWithTag = getView().getRootView().findViewWithTag(bookId);
            if (findWithTag != null && findWithTag instanceof CardView) {
                EventLogger.debugInfoLog("EditBooksFragment::book was found. Id = " + bookId);
                return (CardView) findWithTag;
            }
        }

        EventLogger.debugInfoLog("EditBooksFragment::book was not found. Id = " + bookId);

        return null;
    }

    private void showRequestedBookIdNeeded() {
        //demonstrate book details after some UI manipulations
        handler.postDelayed(() -> {
            if (getActivity() == null) {
                return;
            }
            // An extra of 0 or less, or a missing extra (which reads as 0), means no book was
            // requested.
            if (getActivity().getIntent().getLongExtra(MainUserActivity.EXTRA_SHOW_BOOK_ID, 0) > 0) {
                long bookToShowId = getActivity().getIntent().getLongExtra(MainUserActivity.EXTRA_SHOW_BOOK_ID, 0);
                if (findBookCardView(bookToShowId) != null) {
                    startBookDetailsActivity(bookToShowId);
                }
                // Removed even when no card was found, so later resumes do not try again for the
                // same request.
                getActivity().getIntent().removeExtra(MainUserActivity.EXTRA_SHOW_BOOK_ID);
            }
        }, 500);
    }

    /**
     * Despite its name, this opens BookDetailsFragment inside the shared container, on the back
     * stack, rather than starting an activity.
     */
    private void startBookDetailsActivity(Long bookId) {
        // setup fragment with book id.
        Bundle bundleToSelectedFragment = new Bundle();
        bundleToSelectedFragment.putLong(BookDetailsFragment.EXTRA_BOOK_ID, bookId);
        Fragment selectedFragment = new BookDetailsFragment();
        selectedFragment.setArguments(bundleToSelectedFragment);

        // do Fragment transaction
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.fragment_book_edit_cointainer, selectedFragment, "tag");
        transaction.addToBackStack(null);
        transaction.commit();
    }


    private void startBrowseByCategoryBooks() {
        // Copied into an ArrayList, which the bundle stores through putSerializable under the key
        // book_categories.
        ArrayList<BookCategory> categories = new ArrayList<>(allCategories);

        Bundle bundle = new Bundle();
        bundle.putSerializable("book_categories", categories);

        Fragment selectedFragment = new BrowseByCategoryFragment();
        selectedFragment.setArguments(bundle);


        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_book_edit_cointainer, selectedFragment, "tag");
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void navigateToSkillFragment() {
        Fragment skillFragment = new SkillFragment();
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_book_edit_cointainer, skillFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Requires the host to be a MainUserActivity, otherwise the cast throws. The key is passed
     * only to the activity; the CategoryBooksFragment created here gets no arguments.
     */
    private void startCategoryBooks(String categoryKey) {
        ((MainUserActivity) getActivity()).goToCategoryBookFragment(categoryKey);
        Fragment selectedFragment = new CategoryBooksFragment();

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_book_edit_cointainer, selectedFragment, "tag");
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void startExploration(Long habitId) {
        Intent intent = new Intent(getActivity(), BookHabitsExplorationActivity.class);
        // Passes a one-element id array together with the same id as the one to swap to, so the
        // exploration screen opens on exactly this habit.
        intent.putExtra(BookHabitsExplorationActivity.EXTRA_HABIT_ID_ARRAY, new long[]{habitId});
        intent.putExtra(BookHabitsExplorationActivity.EXTRA_SWAP_TO_HABIT_ID, habitId);

        // Builds a scene transition from the current activity so the exploration screen opens with
        // an animated transition.
        Bundle bundle = ActivityOptions
                .makeSceneTransitionAnimation(getActivity()).toBundle();
        startActivity(intent, bundle);
    }

    private void startPurchaseActivity() {
        Intent intent = new Intent(getActivity(), AllPremiumPlansActivity.class);
        startActivity(intent);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Stores the visibility hint the framework passes in, after the base class has handled it.
        isLinearLayoutVisible = isVisibleToUser;
    }

    public static void onSearchImageClicked(EditBooksFragment editBooksFragment, View v) {
        editBooksFragment.showSearchFragment();
    }

    private class OnBookCardListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Each listener expects the tag type it casts to (Long here, String for categories); a
            // view tagged with another type throws ClassCastException.
            Long bookId = (Long)v.getTag();
            startBookDetailsActivity(bookId);
        }
    }

    private class OnHabitClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Long habitId = (Long)v.getTag();
            startExploration(habitId);
        }
    }

    private class OnCategoryClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String categoryKey = (String) v.getTag();
            startCategoryBooks(categoryKey);
        }
    }

    private class OnBrowseByCategoryClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            startBrowseByCategoryBooks();
        }
    }

    private class OnLockClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            startPurchaseActivity();
        }
    }

    private class OnSkillClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Long skillId = (Long)v.getTag();
            // The id is stored in the activity-scoped view model before navigating, so it is
            // already set when SkillFragment replaces this screen.
            mSkillsViewModel.setCurrentSkillSelectedId(skillId);
            navigateToSkillFragment();
        }
    }
}
