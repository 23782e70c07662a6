/*
 * Shows one book's detail page: title, author, numeric rating with up to five tinted stars, the
 * count of users practising, the cover image and a tabbed pager below. onCreateView reads the book
 * by the id in the fragment arguments and starts an asynchronous count of the book's skills, whose
 * result chooses the first tab. It then binds and fills the views, animates the title and author,
 * and resumes the postponed enter transition once the cover is about to draw. updateView repeats
 * the loading with an id read from the activity's preferences. The skill-count subscription is
 * kept in a CompositeDisposable that onDestroyView clears. Clicking a skill stores its id in an
 * activity-scoped view model before the skill screen is swapped in.
 */
package com.jalnelin.android.activity.books_selection;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.FacebookSdk;
import com.google.android.material.tabs.TabLayout;
import com.jalnelin.android.BaseFragment;
import com.jalnelin.android.R;
import com.jalnelin.android.activity.paths.PathwaysViewModel;
import com.jalnelin.android.activity.paths.SkillFragment;
import com.jalnelin.android.model.book.Book;
import com.jalnelin.android.model.event.EventFactory;
import com.jalnelin.android.model.event.EventLogger;
import com.jalnelin.android.model.pathways.PathwayFactory;
import com.jalnelin.android.repository.RepositoryFactory;
import com.jalnelin.android.ui.WrapContentHeightViewPager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Objects;

public class BookDetailsFragment extends BaseFragment {
    /**
     * Fragment tag and argument key; updateView reads the activity preferences under the same key
     * string.
     */
    public static final String TAG = "book.details.summary.frag";
    public static final String EXTRA_BOOK_ID = "extra.book.id";
    private Book book;
    private TextView bookTitleView;
    private TextView bookAuthorView;
    private TextView bookRateTextView;
    private ImageView bookImageView;
    private TextView bookPractisingNumberTextView;
    private ImageView secondStar;
    private ImageView fifthStar;
    private ImageView firstStar;
    private ImageView thirdStar;
    private ImageView fourthStar;
    /**
     * Set in onResume; until then getEventLogger builds a new logger on each call.
     */
    private EventLogger eventLogger;

    private WrapContentHeightViewPager viewPager;
    private TabLayout tabLayout;
    private BookPageTabAdapter mBookPageTabAdapter;
    private PathwaysViewModel mSkillsViewModel;
    private ScrollView mScrollView;
    /**
     * Holds the skill-count subscription so it can be dropped when the view goes away.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken from the activity's provider, so the same instance is shared with other fragments
        // of that activity and outlives the replacement of this fragment.
        mSkillsViewModel = ViewModelProviders.of(getActivity()).get(PathwaysViewModel.class);

    }

    @Nullable @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_book_details_summary, container, false);
        view.findViewById(R.id.backButton).setOnClickListener(v -> Objects.requireNonNull(getActivity()).onBackPressed());
        // A missing argument gives 1, not 0; only an explicit 0 reaches the error path in
        // readBook.
        long bookId = getArguments().getLong(EXTRA_BOOK_ID, 1);

        viewPager = view.findViewById(R.id.viewPager);
        mScrollView = view.findViewById(R.id.scrollView);
        // Decides whether a drag belongs to the pager's horizontal swipe or to the vertical
        // scroll, measured from the down event. A drag of dx = 10 and dy = 200 counts as vertical
        // (200 > 150 and 200 > 30). A drag of dx = 31 and dy = 200 counts as horizontal, because
        // 31 > 200 / 15 = 13 in integer division. Movements of at most 30 pixels on both axes
        // change nothing.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            private int initialX;
            private int initialY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        initialX = (int) event.getRawX();
                        initialY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int x = (int) event.getRawX();
                        int y = (int) event.getRawY();
                        int dx = Math.abs(x - initialX);
                        int dy = Math.abs(y - initialY);
                        if (dy > (dx * 15) && dy > 30) {
                            // For a vertical drag the pager's parent may intercept again, so the
                            // scroll can take over the gesture.
                            viewPager.getParent().requestDisallowInterceptTouchEvent(false);
                            mScrollView.getParent().requestDisallowInterceptTouchEvent(true);
                        } else if (dx > (dy / 15) && dx > 30) {
                            // For a horizontal drag the pager's parent is told not to intercept,
                            // so the pager keeps the swipe.
                            viewPager.getParent().requestDisallowInterceptTouchEvent(true);
                            mScrollView.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // On release both requests are reset, so the next gesture starts with
                        // default interception.
                        mScrollView.getParent().requestDisallowInterceptTouchEvent(false);
                        viewPager.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                // Returning false leaves the event unconsumed, so the pager still handles it
                // itself.
                return false;
            }
        });
        tabLayout = view.findViewById(R.id.tabLayout);
        // When no book is found the views stay unbound and the layout is returned with nothing
        // filled in.
        book = readBook(bookId);
        if (book != null) {
            // The count finishes later on the main thread and only then builds the tabs, so the
            // tabs can appear after the rest of the page.
            checkIsAnySkillForBook();
            initializeViewsReferences(view);
            presentBookContent();
            animateLayout(R.anim.fade_slide_in_from_bottom);
            setupImageViewListenerForTransition();
            getEventLogger().logBookWasVisited(book.getId());
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing disposes a pending count, so setUpTabAdapter is not called for a destroyed
        // view.
        disposables.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        eventLogger = EventFactory.createEventLogger(getContext());
    }

    private void setupImageViewListenerForTransition() {
        bookImageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override public boolean onPreDraw() {
                // The listener removes itself so the postponed transition starts once, on the
                // cover's first pre-draw; returning true lets that frame draw.
                bookImageView.getViewTreeObserver().removeOnPreDrawListener(this);
                startPostponedEnterTransition();
                return true;
            }
        });
    }

    private void animateLayout(int bottomSlideAnimationId) {
        // Offsets of 100 and 150 ms start the author's slide before the title's.
        bookAuthorView.startAnimation(createAnimationWithStartOffset(bottomSlideAnimationId, 100));
        bookTitleView.startAnimation(createAnimationWithStartOffset(bottomSlideAnimationId, 150));
    }

    private Animation createAnimationWithStartOffset(int animationID, int startOffset) {
        Animation animation = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), animationID);
        animation.setStartOffset(startOffset);
        return animation;
    }

    private Book readBook(long bookId) {
        // An id of 0 is logged and yields null. Any other id goes to the repository, whose lookup
        // can also return null, so callers check the result.
        if (bookId == 0) {
            EventLogger.logError(new RuntimeException("BookDetailsFragment::onCreate. extra.book.id was not send."));
            return null;
        } else {
            return RepositoryFactory.getBooksRepository(FacebookSdk.getApplicationContext()).getBookById(bookId);
        }
    }

    private void presentBookContent() {
        presentBookDetails(book.getTitle(), book.getAuthor(), book.getRating(), book.getUsersPractising());
        // The placeholder cover shows until the image has loaded, and tying Glide to this fragment
        // ends the request with the fragment's lifecycle.
        downloadBookCover(book.getLatestCover());
    }

    private void downloadBookCover(String imageURL) {
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.book_default_cover)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        Glide.with(this)
                .load(imageURL)
                .apply(requestOptions)
                .into(bookImageView);
    }

    private void initializeViewsReferences(View v) {
        bookTitleView = v.findViewById(R.id.bdBookTitle);
        bookAuthorView = v.findViewById(R.id.bdBookAuthor);
        bookImageView = v.findViewById(R.id.bdCoverImage);
        bookRateTextView = v.findViewById(R.id.current_rate_tv);
        bookPractisingNumberTextView = v.findViewById(R.id.practising_number_tv);
        firstStar = v.findViewById(R.id.first_star_imageview);
        secondStar = v.findViewById(R.id.second_star_imageview);
        thirdStar = v.findViewById(R.id.third_star_imageview);
        fourthStar = v.findViewById(R.id.fourth_star_imageview);
        fifthStar = v.findViewById(R.id.fifth_star_imageview);
    }

    private void presentBookDetails(String bookTitle, String bookAuthor, float bookRate, long usersPracticing) {
        bookTitleView.setText(bookTitle);
        bookAuthorView.setText(bookAuthor);
        // Formats to two decimals in the default locale: 4.256 shows as "4.26", and some locales
        // use a comma as the separator.
        bookRateTextView.setText(String.format("%.02f", bookRate));
        bookPractisingNumberTextView.setText(String.valueOf(usersPracticing));
        setRatingStars(bookRate);
    }

    /**
     * Star n is tinted when rate >= n. For example, 4.0 and 4.5 tint four stars and 1.0 tints
     * one. Tints are only ever added here.
     */
    private void setRatingStars(float rate) {
        if (rate >= 1f) {
            firstStar.setColorFilter(ContextCompat.getColor(FacebookSdk.getApplicationContext(), R.color.ratingStar));
        }
        if (rate >= 2f) {
            secondStar.setColorFilter(ContextCompat.getColor(FacebookSdk.getApplicationContext(), R.color.ratingStar));
        }
        if (rate >= 3f) {
            thirdStar.setColorFilter(ContextCompat.getColor(FacebookSdk.getApplicationContext(), R.color.ratingStar));
        }
        if (rate >= 4f) {
            fourthStar.setColorFilter(ContextCompat.getColor(FacebookSdk.getApplicationContext(), R.color.ratingStar));
        }
        if (rate >= 5f) {
            fifthStar.setColorFilter(ContextCompat.getColor(FacebookSdk.getApplicationContext(), R.color.ratingStar));
        }
    }

    // should be called after checking if book has skills
    private void setUpTabAdapter(boolean hasSkills) {
        // Each call builds a new adapter, so a later updateView replaces the tabs rather than
        // adding to them. The first tab is Skills when the book has skills and Habits otherwise,
        // followed by About and Summary, giving three tabs either way.
        mBookPageTabAdapter = new BookPageTabAdapter(getChildFragmentManager());
        if (hasSkills) {
            mBookPageTabAdapter.addFragment(new BookSkillsTabFragment(FacebookSdk.getApplicationContext(), book, new OnSkillClickListener()), "Skills");
        } else {
            mBookPageTabAdapter.addFragment(new BookHabitsTabFragment(FacebookSdk.getApplicationContext(), book), "Habits");
        }
        mBookPageTabAdapter.addFragment(new BookIntroductionTabFragment(book), "About");
        mBookPageTabAdapter.addFragment(new BookSummaryTabFragment(FacebookSdk.getApplicationContext(), book), "Summary");

        viewPager.setAdapter(mBookPageTabAdapter);
        // The tab layout is linked after the adapter is set, so the tabs are created from pages
        // that already exist.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void checkIsAnySkillForBook() {
        // The count query runs on the io scheduler and reports on the main thread. A count above
        // zero picks the Skills tab, while an error is only logged and leaves the pager without an
        // adapter.
        disposables.add(PathwayFactory.getSkills(RepositoryFactory.getSkillDao(getContext())).getSkillDao()
                .getCountSkillsForBook(book.getId()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer skillCount) throws Exception {
                        setUpTabAdapter(skillCount > 0);
                    }
                }, throwable -> Log.e(TAG, "checkIsAnySkillForBook", throwable)));
    }


    private void navigateToSkillFragment() {
        SkillFragment skillFragment = new SkillFragment();
        // Replaces the content of the activity's details container and adds the step to the back
        // stack, so back returns to the book details.
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.book_details_fragment_container, skillFragment)
                .addToBackStack(null)
                .commit();
    }


    @Override
    public void updateView() {
        // Reads the id from the activity's private preferences, defaulting to 1. It reuses the
        // views bound in onCreateView and does not bind them again.
        SharedPreferences prefs = getActivity().getPreferences(Context.MODE_PRIVATE);
        long bookId = prefs.getLong(EXTRA_BOOK_ID, 1);
        book = readBook(bookId);
        if (book != null) {
            checkIsAnySkillForBook();
            presentBookContent();
            animateLayout(R.anim.fade_slide_in_from_bottom);
            setupImageViewListenerForTransition();
            getEventLogger().logBookWasVisited(book.getId());
        }
    }

    EventLogger getEventLogger() {
        // Falls back to a fresh logger when called before onResume has stored one.
        return eventLogger == null ? EventFactory.createEventLogger(getContext()) : eventLogger;
    }

    private class OnSkillClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The clicked view's tag must hold a Long skill id. The id is stored before the
            // fragment switch, so it is already in the view model when the skill screen opens.
            mSkillsViewModel.setCurrentSkillSelectedId((Long) v.getTag());
            navigateToSkillFragment();
        }
    }
}
