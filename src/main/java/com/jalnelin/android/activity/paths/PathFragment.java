/*
 * Shows one pathway: its introduction, which can fold to a 150-character preview, and its skills
 * listed parent-first. onCreate gets the activity-scoped PathwaysViewModel, where PathwaysFragment
 * stored the selected pathway id, and logs the visit. onCreateView then finds the views and starts
 * two background queries, the book by id for the description and the skills by pathway, both
 * delivered on the main thread. Tapping a skill stores its id in the same ViewModel and swaps this
 * page for SkillFragment on the back stack.
 */
package com.jalnelin.android.activity.paths;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.FacebookSdk;
import com.jalnelin.android.BaseFragment;
import com.jalnelin.android.R;
import com.jalnelin.android.activity.authorization.DeviceUuidFactory;
import com.jalnelin.android.database.Book;
import com.jalnelin.android.model.event.EventFactory;
import com.jalnelin.android.model.pathways.PathwayFactory;
import com.jalnelin.android.model.pathways.Skill;
import com.jalnelin.android.repository.RepositoryFactory;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Objects;

import org.sufficientlysecure.htmltextview.HtmlTextView;

public class PathFragment extends BaseFragment {

    public final static String TAG = "path.frag";

    /**
     * Device identifier sent with the visit event in onCreate.
     */
    private String uuid;

    private RecyclerView pathRecyclerView;

    HtmlTextView pathDescription;
    TextView readMore;

    PathwaysViewModel mPathwaysViewModel;

    /**
     * Reads the skill id from the row tag, which must hold a Long, and stores it in the shared
     * ViewModel before navigating, so the selection is in place before SkillFragment is created.
     */
    private class OnSkillClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            long skillId = (long) view.getTag();
            mPathwaysViewModel.setCurrentSkillSelectedId(skillId);
            navigateToSkillFragment();
        }

    }

    @SuppressLint("CheckResult")
    private void initRecyclerView() {
        long pathwayId = mPathwaysViewModel.getCurrentPathwaySelectedId();

        // The skills arrive on the main thread and are ordered by PathUtils.listSkillSorting
        // before they reach the adapter, so the adapter gets a breadth-first, id-sorted list.
        PathwayFactory.getSkills(RepositoryFactory.getSkillDao(getContext()))
                .getSkillDao().getSkillByPathway(pathwayId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Skill>>() {
                    @Override
                    public void accept(List<Skill> skills) throws Exception {
                        SkillAdapter adapter = new SkillAdapter(new OnSkillClickListener(), PathUtils.listSkillSorting(skills), FacebookSdk.getApplicationContext(), true);
                        pathRecyclerView.setAdapter(adapter);
                    }
                });

    }

    @Override
    public void updateView() {

    }

    private void initializeViews(View view) {
        readMore = view.findViewById(R.id.read_more_tv);
        pathDescription = view.findViewById(R.id.path_description);
        // Must run after both views above are found, because the query callback writes to
        // pathDescription and readMore.
        setPathDescription();

        pathRecyclerView = view.findViewById(R.id.pathways_recyclerview);
        pathRecyclerView.setLayoutManager(new LinearLayoutManager(FacebookSdk.getApplicationContext()));
    }

    private void navigateToSkillFragment() {
        SkillFragment skillFragment = new SkillFragment();

        // Adding to the back stack lets Back return to this path page rather than leaving the
        // screen.
        requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.path_fragment_cointainer, skillFragment).addToBackStack(null).commit();
    }

    /**
     * isLongText true means the full text is showing. From the preview (false), a click shows the
     * whole text, hides readMore and flips to true. The next click cuts back to 150 characters
     * plus "..." and shows readMore again. For example, a 200-character text alternates between
     * 153 shown characters and 200.
     */
    final void onDescriptionClickListener() {
        if (mPathwaysViewModel.isLongText) {
            if (mPathwaysViewModel.currentPathDescription.length() >= 180) {
                pathDescription.setHtml(mPathwaysViewModel.currentPathDescription.substring(0, 150) + "...");
                readMore.setVisibility(View.VISIBLE);
            } else pathDescription.setHtml(mPathwaysViewModel.currentPathDescription);
        } else {
            pathDescription.setHtml(mPathwaysViewModel.currentPathDescription);
            readMore.setVisibility(View.INVISIBLE);
        }
        mPathwaysViewModel.isLongText = !mPathwaysViewModel.isLongText;
    }

    /**
     * The adapter is set only when the skill query delivers, so on the first resume it may still
     * be null.
     */
    private void refreshRecyclerView() {
        if (pathRecyclerView != null) {
            if (pathRecyclerView.getAdapter() != null) {
                pathRecyclerView.getAdapter().notifyDataSetChanged();
            }
        }
    }

    @SuppressLint("CheckResult")
    private void setPathDescription() {
        // The introduction is kept in the ViewModel so onDescriptionClickListener can rebuild
        // either form without querying again.
        long id = mPathwaysViewModel.getCurrentPathwaySelectedId();
        PathwayFactory.getBooks(RepositoryFactory.getBookDao(getContext()))
                .getBookDao().getPathwayById(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Book>() {
                    @Override
                    public void accept(Book book) throws Exception {
                        mPathwaysViewModel.currentPathDescription = book.introduction;
                        // Only texts of 180 characters or more get a preview and click handlers. A
                        // 170-character text is shown whole and cannot be toggled.
                        if (book.introduction.length() >= 180) {
                            pathDescription.setHtml(book.introduction.substring(0, 150) + "...");
                            // The preview is shown, so the next click expands it.
                            mPathwaysViewModel.isLongText = false;
                            pathDescription.setOnClickListener(v -> onDescriptionClickListener());
                            readMore.setOnClickListener(v -> onDescriptionClickListener());
                        } else {
                            pathDescription.setHtml(book.introduction);
                            // Short texts hide readMore, and no click listener is attached.
                            readMore.setVisibility(View.INVISIBLE);
                        }
                    }
                });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        uuid = new DeviceUuidFactory(getContext()).getDeviceUuid().toString();

        // Scoped to the activity, so this is the same instance PathwaysFragment wrote the selected
        // pathway id into.
        mPathwaysViewModel = ViewModelProviders.of(getActivity()).get(PathwaysViewModel.class);

        EventFactory.createEventLogger(FacebookSdk.getApplicationContext())
                .logPathways("Visited: Path Page", String.valueOf(mPathwaysViewModel.getCurrentPathwaySelectedId()), uuid);

        // Clears a toggle state left over from a pathway shown earlier in the same activity.
        mPathwaysViewModel.isLongText = false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_path, container, false);
        // Back pops the transaction PathwaysFragment added, returning to the pathway grid.
        view.findViewById(R.id.backButton).setOnClickListener(v -> Objects.requireNonNull(getActivity()).onBackPressed());
        initializeViews(view);
        // Runs after initializeViews because the callback sets the adapter on pathRecyclerView.
        initRecyclerView();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshRecyclerView();
    }

}
