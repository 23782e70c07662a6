/*
 * Lists the habits of one skill as rows, each with a title, a tinted cover, three progress stars,
 * and either a padlock or a chevron. Binding a row sets its tag to the habit id and starts a
 * background query for the habit's last evaluation. It then picks the click listener by whether
 * the habit is available to the user: locked rows get the lock listener, the rest get the habit
 * listener. The tag is state shared between the bind and the later query result, which colors
 * stars only while the tag still matches the habit it asked about.
 */
package com.jalnelin.android.activity.paths;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.FacebookSdk;
import com.jalnelin.android.R;
import com.jalnelin.android.model.evaluation.EvaluationFactory;
import com.jalnelin.android.model.evaluation.EvaluationResult;
import com.jalnelin.android.model.habit.Habit;
import com.jalnelin.android.model.habit.util.HabitUtils;
import com.jalnelin.android.repository.RepositoryFactory;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.sql.Date;
import java.util.List;

public class SkillHabitAdapter extends RecyclerView.Adapter<SkillHabitAdapter.HabitCardHolder> {

    private View.OnClickListener mOnHabitClickListener;
    private View.OnClickListener onLockHabitClickListner;
    private List<Habit> habits;
    private Context context;

    SkillHabitAdapter(View.OnClickListener onHabitClickListener, View.OnClickListener onLockHabitClickListner, List<Habit> habits, Context context) {
        this.mOnHabitClickListener = onHabitClickListener;
        this.onLockHabitClickListner= onLockHabitClickListner;
        this.habits = habits;
        this.context = context;
    }

    private View createHabitRowView(ViewGroup parent) {
        Context parentContext = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(parentContext);
        return inflater.inflate(R.layout.hs_user_habit_row, parent, false);
    }



    /**
     * A habit id of 0 is always treated as unlocked; any other id is locked when HabitUtils
     * reports it unavailable to the user.
     */
    private boolean isHabitLocked(Context context, Long habitId) {
        if (habitId == 0L) return false;
        else return !HabitUtils.isHabitAvailableToUser(context, habitId);
    }

    private void setHabitImage(Habit habit, ImageView habitImage, int position) {
        // Glide shows the default logo while the thumbnail loads, and AUTOMATIC lets Glide choose
        // how each source is cached on disk.
        Glide.with(context)
                .load(habit.getThumbnail())
                .apply(new RequestOptions().placeholder(R.drawable.default_habit_logo).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                .into(habitImage);
        // The tint follows the row position through PathUtils, the same helper SkillAdapter uses
        // to color skill numbers.
        habitImage.setColorFilter(PathUtils.getColorFilter(context, position));
    }

    /**
     * Progress is a fraction converted to a truncated percentage: 0.5 lights one star, 0.75 lights
     * two, and only exactly 100 lights the third. Stars are cleared on each bind, before the query.
     */
    private void setStarsColor(@NonNull final HabitCardHolder holder, float progress) {
        // Example: 0.8 becomes 80 and lights two stars. The int cast truncates, so 0.999 gives 99
        // and leaves the third star off, and a progress above 1, such as 1.5 giving 150, also
        // leaves it off.
        int percentage = (int)(progress / 0.01);

        if(percentage >= 50) {
            holder.firstStar.setColorFilter(ContextCompat.getColor(context, R.color.mainAppColor));
        }

        if(percentage >= 75) {
            holder.secondStar.setColorFilter(ContextCompat.getColor(context, R.color.mainAppColor));
        }

        if(percentage == 100) {
            holder.thirdStar.setColorFilter(ContextCompat.getColor(context, R.color.mainAppColor));
        }
    }


    /**
     * The last evaluation is loaded off the main thread. The -1 default leaves all stars in their
     * layout color, and a result arriving after the row was bound to another habit is dropped.
     */
    @SuppressLint("CheckResult")
    private void setStarsColor(@NonNull final HabitCardHolder holder, long habitId) {
        // Cleared first because a reused row may still show the stars of the habit it held before.
        holder.firstStar.clearColorFilter();
        holder.secondStar.clearColorFilter();
        holder.thirdStar.clearColorFilter();
        EvaluationFactory.getEvaluationResults(RepositoryFactory.getEvaluationResultDao(context))
                .getEvaluationResultDao().getLastEvaluationResultForHabit(habitId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                // a progress of -1 marks a habit without any evaluation
                .defaultIfEmpty(new EvaluationResult(-1, new Date(new java.util.Date().getTime()), 1))
                .subscribe(new Consumer<EvaluationResult>() {
                    @Override
                    public void accept(EvaluationResult evaluationResult) throws Exception {
                        // Long.valueOf boxes the id so that equals can match the Long tag set in
                        // onBindViewHolder.
                        if (evaluationResult.progress != -1 && Long.valueOf(habitId).equals(holder.itemView.getTag()))
                            setStarsColor(holder, evaluationResult.progress);
                    }
                });
    }

    @Override
    public int getItemCount() {
        return habits.size();
    }

    @Override
    public void onBindViewHolder(@NonNull HabitCardHolder holder, final int position) {
        holder.title.setText(habits.get(position).getTitle());
        setHabitImage(habits.get(position), holder.cover,position);
        // The query is started before the tag is set on the next line, but its result is delivered
        // later through the main thread, so the tag is in place by the time it is checked.
        setStarsColor(holder, habits.get(position).getId());
        holder.itemView.setTag((habits.get(position).getId()));
        // Lock state is computed again on every bind, so a reused row always gets both a new icon
        // and a new listener.
        Drawable padlock = null;
        if (isHabitLocked(context, habits.get(position).getId())) {
            padlock = ContextCompat.getDrawable(FacebookSdk.getApplicationContext(), R.drawable.icons8padlock);
            holder.itemView.setOnClickListener(onLockHabitClickListner);
        }
        else {
            padlock = ContextCompat.getDrawable(FacebookSdk.getApplicationContext(), R.drawable.ic_chevron_right);
            holder.itemView.setOnClickListener(view -> mOnHabitClickListener.onClick(view));
        }
        // Both icons get the same translucent black multiply tint.
        padlock.setColorFilter(ContextCompat.getColor(FacebookSdk.getApplicationContext(), R.color.blackColor33Alpha), PorterDuff.Mode.MULTIPLY);
        holder.padlockImage.setImageDrawable(padlock);
    }

    @NonNull
    @Override
    public HabitCardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = createHabitRowView(parent);
        return new HabitCardHolder(itemView);
    }

    /**
     * Holds the row's views, looked up once per inflated row and reused for each later bind.
     */
    class HabitCardHolder extends RecyclerView.ViewHolder {

        TextView title;
        ImageView cover, padlockImage, firstStar, secondStar, thirdStar;

        HabitCardHolder(final View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.hsHabitShortTitle);
            cover = itemView.findViewById(R.id.hsHabitCategoryImage);
            padlockImage = itemView.findViewById(R.id.hsPadlockImage);
            firstStar = itemView.findViewById(R.id.first_star_imageview);
            secondStar = itemView.findViewById(R.id.second_star_imageview);
            thirdStar = itemView.findViewById(R.id.third_star_imageview);
            // The stars row is made visible on every row this adapter creates.
            itemView.findViewById(R.id.stars_layout).setVisibility(View.VISIBLE);
        }
    }
}
