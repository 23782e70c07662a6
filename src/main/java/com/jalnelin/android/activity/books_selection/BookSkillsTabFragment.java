/*
 * Fragment tab that lists the skills drawn from one book, above a prompt counting the book's
 * habits and skills. onCreateView binds the RecyclerView and the prompt text, then subscribes to a
 * skill query keyed by the book id. The query runs on the io scheduler and its result arrives on
 * the main thread, where the prompt is set and a SkillAdapter is installed over the sorted list.
 * The subscription is held in a CompositeDisposable that onDestroyView clears, so no result is
 * delivered once the view is gone.
 */
package com.jalnelin.android.activity.books_selection;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.FacebookSdk;
import com.jalnelin.android.R;
import com.jalnelin.android.activity.paths.PathUtils;
import com.jalnelin.android.activity.paths.SkillAdapter;
import com.jalnelin.android.model.book.Book;
import com.jalnelin.android.model.book.BookChapters;
import com.jalnelin.android.model.habit.util.HabitUtils;
import com.jalnelin.android.model.pathways.PathwayFactory;
import com.jalnelin.android.model.pathways.Skill;
import com.jalnelin.android.repository.RepositoryFactory;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * Book - to list of skills
 */
public class BookSkillsTabFragment extends Fragment {

    private RecyclerView skillsRecyclerView;
    private Context mContext;
    private Book mBook = null;
    /**
     * Passed unchanged to each SkillAdapter built here.
     */
    private View.OnClickListener mOnSkillClickListener;
    private TextView mSkillListPromptText;
    /**
     * Holds the skill query subscription. clear, unlike dispose, leaves it usable, so a later view
     * can subscribe again.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Boiler-plate fragment constructor
     */
    public BookSkillsTabFragment() {
    }

    /**
     * fragment constructor to take the book
     */
    public BookSkillsTabFragment(Context context, Book book, View.OnClickListener onClickListener) {

        mContext = context;
        mBook = book;
        mOnSkillClickListener = onClickListener;
    }

    private int getHabitCountForBook(){
        // Loads the chapters and rebuilds the habit set only to count it, and returns 0 when no
        // chapters are stored. It is called from the subscriber, so it runs on the main thread.
        BookChapters bookChapters= RepositoryFactory.getBookChaptersRepository(mContext).load(mBook.getId());
        if(bookChapters !=null) return HabitUtils.extractHabitsFromBookChapters(RepositoryFactory.getHabitsRepository(mContext), bookChapters).size();
        else return 0;
    }

    @SuppressLint("CheckResult")
    private void initRecyclerView() {
        // Skills are looked up using the book id as the pathway id.
        disposables.add(PathwayFactory.getSkills(RepositoryFactory.getSkillDao(getContext()))
                .getSkillDao().getSkillByPathway(mBook.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Skill>>() {
                    @Override
                    public void accept(List<Skill> skillPaths) throws Exception {
                        // The habit count in the prompt comes from the repository, not from
                        // skillPaths; only the skill count uses the list size.
                        setSkillListPromptText(skillPaths.size());
                        // Skills are reordered by PathUtils.listSkillSorting before display. The
                        // adapter is given the FacebookSdk application context rather than the
                        // fragment's.
                        SkillAdapter skillAdapter = new SkillAdapter(mOnSkillClickListener, PathUtils.listSkillSorting(skillPaths), FacebookSdk.getApplicationContext(), false);
                        skillsRecyclerView.setAdapter(skillAdapter);
                    }
                }));
    }

    private void initializeViews(View view) {
        skillsRecyclerView = view.findViewById(R.id.skills_recyclerview);
        // The layout manager is set before any adapter exists, so the list can lay out as soon as
        // the query delivers one.
        skillsRecyclerView.setLayoutManager(new LinearLayoutManager(FacebookSdk.getApplicationContext()));
        mSkillListPromptText = view.findViewById(R.id.skill_list_prompt_text);
    }

    private void refreshRecyclerView() {
        // Before the query returns there is no adapter, so an early onResume does nothing.
        if (skillsRecyclerView != null && skillsRecyclerView.getAdapter() != null) {
            skillsRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_book_skills_tab, container, false);
        // Without a book, no views are bound and no query runs, so the prompt keeps the text from
        // its layout.
        if (mBook != null) {
            initializeViews(rootView);
            initRecyclerView();
        }

        return rootView;
    }

    private void setSkillListPromptText(int skillsCount) {

        // HTML markup: with 12 habits and 5 skills, the first paragraph reads "we distilled 12
        // great habits and developed 5 skills", with both counts in bold.
        String promptString= "<p>From this book, we distilled <b>" + String.valueOf(getHabitCountForBook()) + " great habits</b> and developed <b>" + String.valueOf(skillsCount) + " skills</b> you can acquire.</p>\n" +
                " <p>Happy growing!</p>";

        mSkillListPromptText.setText(Html.fromHtml(promptString));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the pending query together with the view keeps accept from touching views that
        // no longer exist.
        disposables.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshRecyclerView();
    }


}
