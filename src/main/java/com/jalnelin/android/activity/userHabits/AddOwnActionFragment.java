/*
 * Collects a title and how-to text for a new own habit and stores it. onCreate reads the habit
 * type from the fragment arguments, and onCreateView inflates the shared form layout and keeps the
 * two text fields. saveCustomHabit is called by the host activity; it builds the habit and writes
 * it first to the habits repository, then as a user habit link to the user repository.
 */
package com.jalnelin.android.activity.userHabits;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.common.collect.Sets;
import com.jalnelin.android.R;
import com.jalnelin.android.model.habit.Habit;
import com.jalnelin.android.model.habit.HabitFactory;
import com.jalnelin.android.model.habit.UserHabit;
import com.jalnelin.android.model.repository.HabitsRepository;
import com.jalnelin.android.repository.RepositoryFactory;

import java.util.HashSet;

public class AddOwnActionFragment extends Fragment {
    public static final String EXTRA_HABIT_TYPE = "extra.habit.type";
    private EditText customHabitTitle;
    private EditText customHabitContent;
    /**
     * Set in onCreate, before the view exists, so it is ready whenever saveCustomHabit runs.
     */
    private Habit.HabitType habitType;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //check does the activity gave us the type
        Bundle bundle = this.getArguments();
        if(bundle!=null && bundle.containsKey(EXTRA_HABIT_TYPE)){
            // valueOf needs an exact enum constant name: an unknown string throws
            // IllegalArgumentException and a null one throws NullPointerException.
            habitType = Habit.HabitType.valueOf(bundle.getString(EXTRA_HABIT_TYPE));
        }
        else {
            // Without arguments or without the key, the form falls back to the plain habit type.
            habitType = Habit.HabitType.habit;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_own_action_form, container, false);
        //register items
        customHabitTitle = v.findViewById(R.id.customHabitTitle);
        customHabitContent = v.findViewById(R.id.customHabitContent);
        TextView mTitleTV = v.findViewById(R.id.formTitle);
        mTitleTV.setText(R.string.addOwnActionTitle);
        return v;
    }



    /**
     * Package-private so the host activity can trigger it. It needs onCreateView to have run,
     * because it reads both text fields.
     */
    void saveCustomHabit(){
        String htitle = customHabitTitle.getText().toString();
        String hcontent = customHabitContent.getText().toString();
        // Only the title is required, and an empty how-to is saved as an empty string. A blank
        // title shows a toast and writes nothing.
        if(htitle.isEmpty()){
            Toast.makeText(getContext(), R.string.ownHabitTitleIsMissing, Toast.LENGTH_SHORT).show();
        }
        else {
            HabitsRepository habitsRepo = RepositoryFactory.getHabitsRepository(getContext());
            Habit customHabit = HabitFactory.createCustomHabit(htitle, hcontent, habitType);
            //save habit to db
            HashSet<Habit> customHabits = Sets.newHashSet();
            customHabits.add(customHabit);
            habitsRepo.saveHabits(customHabits);
            HashSet<UserHabit> userHabits = Sets.newHashSet();
            // The link is built from the habit's id after saveHabits has been called, and that
            // same id is passed for both arguments.
            UserHabit userHabit = HabitFactory.createUserHabit(customHabit.getId(), customHabit.getId());
            userHabits.add(userHabit);
            RepositoryFactory.getUserRepository(getContext()).addUserHabits(userHabits);
        }
    }


}
