/*
 * Binds a list of skills to RecyclerView cards, each showing a position number, the skill name,
 * and a count of stars earned out of stars possible, loaded in the background from the skill-habit
 * DAO. Binding starts a chain: setStarNumber tints the star and calls getMaxStarNumber, and that
 * result starts getCurrentStarNumber, so the count text goes from "0/max" to "current/max". When
 * the list is a path's skill list, each card also runs lockSkill. lockSkill reads how many
 * parent-skill stars are needed and, through getNumberOfStarForParent, either attaches the click
 * listener or shows how many stars are missing. Every query runs on the io scheduler and updates
 * views on the main thread.
 */
package com.jalnelin.android.activity.paths;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelin.android.R;
import com.jalnelin.android.model.pathways.PathwayFactory;
import com.jalnelin.android.model.pathways.Skill;
import com.jalnelin.android.repository.RepositoryFactory;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class SkillAdapter extends RecyclerView.Adapter<SkillAdapter.SkillsCardHolder> {
    private List<Skill> skills;
    private Context context;
    /**
     * Starts at -1 and is overwritten by each getMaxStarNumber result, so it holds the maximum of
     * whichever skill loaded last; the text on a card uses the value passed along the chain
     * instead.
     */
    private int maxStarNumber = -1;
    View.OnClickListener mOnClickListener;
    private boolean isPathSkillsList;

    /**
     * isPathSkillsList chooses between rows gated by parent-skill stars (true) and rows clickable
     * at once (false). The list is kept by reference, so its current size is what getItemCount
     * reports.
     */
    public SkillAdapter(View.OnClickListener onClickListener, List<Skill> skills,  Context context, boolean isPathSkillsList) {
        this.mOnClickListener = onClickListener;
        this.skills = skills;
        this.context = context;
        this.isPathSkillsList = isPathSkillsList;
    }

    private View createSkillCellView(ViewGroup parent) {
        Context parentContext = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(parentContext);
        return inflater.inflate(R.layout.skill_cell, parent, false);
    }

    /**
     * The maxStarNumber parameter is the value just computed for this skill and hides the field of
     * the same name, so cards bound close together each show their own maximum. Errors from the
     * query are logged through doOnError.
     */
    private void getCurrentStarNumber(@NonNull final SkillsCardHolder holder, Skill skill, final int maxStarNumber) {
        PathwayFactory.getSkillHabits(RepositoryFactory.getSkillHabitDao(context)).getSkillHabitDao()
                .getCurrentStar(skill.id).subscribeOn(Schedulers.io())
                .doOnError(throwable -> Log.e("getHabitProgress", "doOnError", throwable))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer numberOfStar) throws Exception {
                        // Example: 4 stars earned on a skill with 2 habits shows "4/6".
                        holder.numberOfStar.setText(numberOfStar + "/" + maxStarNumber);
                    }
                });
    }

    /**
     * Loads how many habits are linked to the skill, which sets the upper bound of its star count.
     */
    private void getMaxStarNumber(@NonNull final SkillsCardHolder holder, Skill skill) {

        PathwayFactory.getSkillHabits(RepositoryFactory.getSkillHabitDao(context)).getSkillHabitDao()
                .habitForSkill(skill.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer habitForSkill) throws Exception {
                        // each habit of the skill can earn up to three stars
                        int skillMaxStarNumber = habitForSkill * 3;
                        maxStarNumber = skillMaxStarNumber;
                        // The card shows a zero count as soon as the maximum is known, until the
                        // current-star query replaces it.
                        holder.numberOfStar.setText("0/" + skillMaxStarNumber);
                        // The current-star query starts only here, once the maximum exists,
                        // because the text it writes includes that maximum.
                        getCurrentStarNumber(holder, skill, skillMaxStarNumber);
                    }
                });
    }

    /**
     * Compares the stars currently held on the parent skill with minNumber, counting an empty
     * result as 0. Example: with minNumber 5 and 3 stars the card shows "2 stars to unlock" and
     * gets no click listener, while 5 or more stars make it clickable.
     */
    final void getNumberOfStarForParent(@NonNull final SkillsCardHolder holder, long idOfParent, int minNumber) {
        PathwayFactory.getSkillHabits(RepositoryFactory.getSkillHabitDao(context)).getSkillHabitDao()
                .getCurrentStarStateForParent(idOfParent)
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> Log.e("getHabitProgress", "doOnError", throwable))
                .defaultIfEmpty(0)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer starNumber) throws Exception {
                        if (starNumber >= minNumber)
                            holder.itemView.setOnClickListener(view -> mOnClickListener.onClick(view));
                        else
                            holder.starToUnlock.setText(minNumber - starNumber + " stars to unlock");
                    }
                });
    }

    /**
     * Reads the star threshold that unlocks this skill, given its parent skill and its own id; an
     * empty result becomes 0.
     */
    private void lockSkill(@NonNull final SkillsCardHolder holder, Skill skill) {
        PathwayFactory.getSkillHabits(RepositoryFactory.getSkillHabitDao(context)).getSkillHabitDao()
                .numberOFHabitsForParentSkill(skill.parentSkill, skill.id)
                .subscribeOn(Schedulers.io())
                .defaultIfEmpty(0f)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Float>() {
                    @Override
                    public void accept(Float value) throws Exception {
                        // The threshold is a float rounded to the nearest int, so 2.4 needs 2
                        // stars and 2.5 needs 3. A threshold of 0 unlocks the card without
                        // querying the parent's stars.
                        int minValue = Math.round(value);
                        if (minValue == 0)    holder.itemView.setOnClickListener(view -> mOnClickListener.onClick(view));
                        else getNumberOfStarForParent(holder, skill.parentSkill, minValue);
                    }
                });
    }
    private void setStarNumber(@NonNull final SkillsCardHolder holder, Skill skill) {
        // The star icon is tinted in the main app color before its count has loaded.
        holder.star.setColorFilter(ContextCompat.getColor(context, R.color.mainAppColor));
        getMaxStarNumber(holder, skill);
    }

    @Override
    public int getItemCount() {
        return skills.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final SkillsCardHolder holder, final int position) {
        // Numbers shown start at 1, and their color is picked from the position by PathUtils.
        holder.title.setText(skills.get(position).name);
        holder.skillNumber.setText(String.valueOf(position + 1));
        holder.skillNumber.setTextColor(PathUtils.getColorFilter(context, position));
        setStarNumber(holder, skills.get(position));
        if (isPathSkillsList) {
            // A rebound row starts locked and without the previous skill's unlock text.
            holder.itemView.setOnClickListener(null);
            holder.starToUnlock.setText("");
            lockSkill(holder, skills.get(position));
        }
        else
            holder.itemView.setOnClickListener(view -> mOnClickListener.onClick(view));
        // The skill id is stored as the view tag, so the click listener passed in receives it
        // along with the tapped view.
        holder.itemView.setTag(skills.get(position).id);
    }

    @NonNull
    @Override
    public SkillsCardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = createSkillCellView(parent);
        return new SkillsCardHolder(itemView);
    }

    /**
     * Holds the card's views, looked up once when a cell is inflated and reused for each later
     * bind.
     */
    class SkillsCardHolder extends RecyclerView.ViewHolder {

        TextView title, skillNumber, numberOfStar, starToUnlock;
        ImageView star;

        SkillsCardHolder(final View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.skill_name_tv);
            skillNumber = itemView.findViewById(R.id.skill_number_tv);
            numberOfStar = itemView.findViewById(R.id.starts_number_tv);
            star = itemView.findViewById(R.id.star_imageview);
            starToUnlock = itemView.findViewById(R.id.star_to_unlock);
        }
    }
}
