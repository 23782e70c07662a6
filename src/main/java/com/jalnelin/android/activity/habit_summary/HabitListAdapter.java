/*
 * Shows one row per habit in a RecyclerView, with the title, a thumbnail and an icon that marks
 * whether the habit is locked for the user. It keeps the list passed in and a separate filtered
 * copy; binding and item count use only the filtered copy. HabitListFilter swaps that copy through
 * setFilteredHabits and then calls notifyDataSetChanged. Each bound row carries its habit id as
 * the view tag and gets either the open or the lock listener, so click code reads the id from the
 * tapped view.
 */
package com.jalnelin.android.activity.habit_summary;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.FacebookSdk;
import com.google.common.base.Optional;
import com.jalnelin.android.R;
import com.jalnelin.android.activity.paths.PathUtils;
import com.jalnelin.android.model.habit.Habit;
import com.jalnelin.android.model.habit.util.HabitUtils;
import com.jalnelin.android.model.repository.HabitsRepository;
import com.jalnelin.android.repository.RepositoryFactory;

import java.util.ArrayList;
import java.util.List;

public class HabitListAdapter extends RecyclerView.Adapter<HabitListAdapter.HabitListHolder> implements Filterable {

    private List<Habit> filteredHabits;
    private Context context;
    private List<Habit> habits;

    private HabitsRepository habitsRepository;
    private View.OnClickListener onHabitsClickListner;
    private View.OnClickListener onLockHabitClickListner;

    HabitListAdapter(Context context, List<Habit> userHabits,
                     View.OnClickListener onHabitsClickListner,
                     View.OnClickListener onLockHabitClickListner) {
        this.context = context;
        // Kept as the same list object the caller passed, and returned by getHabits to the filter;
        // the filtered list starts as a separate copy.
        this.habits = userHabits;
        this.filteredHabits = new ArrayList<>(userHabits);
        this.onHabitsClickListner = onHabitsClickListner;
        this.onLockHabitClickListner = onLockHabitClickListner;
        habitsRepository = RepositoryFactory.getHabitsRepository(context);
    }

    @NonNull
    @Override
    public HabitListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = createHabitCardView(parent);
        return new HabitListHolder(view);
    }

    private View createHabitCardView(ViewGroup parent) {
        return LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.hs_user_habit_row, parent, false);
    }

    @Override
    public void onBindViewHolder(@NonNull HabitListHolder holder, final int position) {
        Habit habit = filteredHabits.get(position);
        fillHabitCard(holder, habit, position);
        // The habit id is stored as the row's tag so the click listeners can read which habit was
        // tapped.
        holder.itemView.setTag(habit.getId());
    }

    private void fillHabitCard(HabitListHolder holder, Habit habit, int position) {
        String title = habit.getTitle();
        // Upper-cases only the first character, so "read daily" shows as "Read daily". Assumes a
        // non-empty title.
        holder.title.setText(title.substring(0,1).toUpperCase() + title.substring(1));

        setHabitImage(habit.getId(), holder.imageView, position);

        Drawable padlockDrawable;
        // Rows are recycled, so both branches set the icon and the click listener on every bind;
        // otherwise a row could keep the state of a habit it showed before.
        if (isHabitLocked(context, habit.getId())) {
            padlockDrawable = ContextCompat.getDrawable(FacebookSdk.getApplicationContext(), R.drawable.icons8padlock);
            holder.itemView.setOnClickListener(onLockHabitClickListner);
        } else {
            padlockDrawable = ContextCompat.getDrawable(FacebookSdk.getApplicationContext(), R.drawable.ic_chevron_right);
            holder.itemView.setOnClickListener(onHabitsClickListner);
        }
        // Multiplies the icon with a translucent black so both the padlock and the chevron appear
        // in the same muted tone.
        padlockDrawable.setColorFilter(ContextCompat.getColor(FacebookSdk.getApplicationContext(), R.color.blackColor33Alpha), PorterDuff.Mode.MULTIPLY);
        holder.padlockImage.setImageDrawable(padlockDrawable);
    }

    private boolean isHabitLocked(Context context, Long habitId) {
        // Id 0 is never treated as locked; any other id is locked unless HabitUtils reports it
        // available to this user.
        if (habitId == 0)
            return false;

        return !HabitUtils.isHabitAvailableToUser(context, habitId);
    }

    private void setHabitImage(long habitId, ImageView holderImage, int colorPosition) {
        // Loads the habit again by id and calls get(), so the habit must exist in the repository
        // or Guava's Optional throws.
        Optional<Habit> optionalHabit = habitsRepository.getHabitById(habitId);
        Glide.with(context)
                .load(optionalHabit.get().getThumbnail())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.default_habit_logo)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                .into(holderImage);
        // The tint comes from the row position in the filtered list, so a habit's tint can change
        // when a filter changes its position.
        holderImage.setColorFilter(PathUtils.getColorFilter(context, colorPosition));
    }

    @Override
    public int getItemCount() {
        return filteredHabits.size();
    }

    @Override
    public Filter getFilter() {
        // Creates a new filter on every call; all of them write into this adapter.
        return new HabitListFilter(this);
    }

    public List<Habit> getHabits() {
        return habits;
    }

    void setFilteredHabits(List<Habit> filteredHabits) {
        this.filteredHabits = filteredHabits;
    }

    class HabitListHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private TextView title;
        private ImageView padlockImage;

        HabitListHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.hsHabitShortTitle);
            imageView = itemView.findViewById(R.id.hsHabitCategoryImage);
            padlockImage = itemView.findViewById(R.id.hsPadlockImage);
        }
    }

}
