/*
 * Shows the main pathways in a two-column grid. The book query runs on the io thread and delivers
 * on the main thread. An empty result, or none at all, schedules a new query through the shared
 * Handler. Tapping a card stores its id in the activity-scoped PathwaysViewModel and replaces the
 * container with PathFragment on the back stack. onDestroyView disposes the subscriptions and
 * drops pending retries, so no query or retry reaches a view that is gone.
 */
package com.jalnelin.android.activity.paths;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.FacebookSdk;
import com.jalnelin.android.BaseFragment;
import com.jalnelin.android.R;
import com.jalnelin.android.database.Book;
import com.jalnelin.android.model.pathways.PathwayFactory;
import com.jalnelin.android.repository.RepositoryFactory;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class PathwaysFragment extends BaseFragment {

    public final static String TAG = "pathways.frag";

    private RecyclerView pathwaysRecyclerView;
    private PathwaysViewModel mPathwaysViewModel;
    /**
     * Holds every query subscription, including one added by each retry, so a single clear() in
     * onDestroyView ends them all.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * One Handler for all retries lets removeCallbacksAndMessages(null) cancel any that are
     * pending.
     */
    private final Handler handler = new Handler();

    private class OnPathwayClickListner implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The tag is the Long set in PathwaysAdapter.onBindViewHolder. The cast unboxes it.
            long pathId = (long) view.getTag();
            mPathwaysViewModel.setCurrentPathwaySelectedId(pathId);
            navigateToPathFragment();
        }

    }

    private void initRecyclerView() {
        // The layout manager is set again on each retry, because retries call this whole method.
        pathwaysRecyclerView.setLayoutManager(new GridLayoutManager(FacebookSdk.getApplicationContext(), 2));

        disposables.add(PathwayFactory.getBooks(RepositoryFactory.getBookDao(getContext()))
                .getBookDao().getAllMainPathways(true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .defaultIfEmpty(new ArrayList<>())
                .subscribe(new Consumer<List<Book>>() {
                    @Override
                    public void accept(List<Book> books) throws Exception {
                        // No pathways yet means another query after 4 seconds. This repeats every
                        // 4000 ms until data arrives or the view is destroyed.
                        if (books.isEmpty()) {
                            tryInitViewAgain();
                        } else {
                            PathwaysAdapter mPathwaysAdapter = new PathwaysAdapter(new OnPathwayClickListner(), books, FacebookSdk.getApplicationContext());
                            pathwaysRecyclerView.setAdapter(mPathwaysAdapter);
                        }
                    }
                }));
    }

    @Override
    public void updateView() {

    }

    private void initializeViews(View view) {
        pathwaysRecyclerView = view.findViewById(R.id.pathways_recyclerview);
    }

    private void navigateToPathFragment() {
        PathFragment pathFragment = new PathFragment();

        // Back returns to this grid because the transaction is on the back stack.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_pathways_view, pathFragment).addToBackStack(null).commit();
    }

    private void tryInitViewAgain() {
        // The no-argument Handler was bound to the looper of the thread that built the fragment,
        // the main thread, so the retry also runs on the main thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initRecyclerView();
            }
        }, 4000);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPathwaysViewModel = ViewModelProviders.of(getActivity()).get(PathwaysViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pathways, container, false);

        initializeViews(view);
        initRecyclerView();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared before removing callbacks, so no running query can deliver into the destroyed
        // view.
        disposables.clear();
        handler.removeCallbacksAndMessages(null);
    }

}
