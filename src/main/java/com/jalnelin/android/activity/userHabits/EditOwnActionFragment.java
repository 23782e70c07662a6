/*
 * Loads an existing own habit by id into the shared form and writes the edited title and how-to
 * back. onCreateView looks the habit up from the fragment arguments and fills the fields.
 * updateCustomHabit is called by the host activity; it copies the fields onto the loaded habit and
 * passes it to the repository's update.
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

import com.google.common.base.Optional;
import com.jalnelin.android.R;
import com.jalnelin.android.model.habit.Habit;
import com.jalnelin.android.model.repository.HabitsRepository;
import com.jalnelin.android.repository.RepositoryFactory;

public class EditOwnActionFragment extends Fragment
{
	public static final String EXTRA_HABIT_ID = "extra.habit.id";
	private EditText customHabitTitle;
	private EditText customHabitContent;
	/**
	 * Stays null when no id argument is given or the repository finds no habit with that id;
	 * updateCustomHabit then saves nothing.
	 */
	private Habit habit;

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_own_action_form, container, false);
		//register items
		customHabitTitle = v.findViewById(R.id.customHabitTitle);
		customHabitContent = v.findViewById(R.id.customHabitContent);

		Bundle bundle = this.getArguments();
		// getLong would return 0 for a missing key, so the containsKey check is what decides
		// between editing and an empty form.
		if(bundle!=null && bundle.containsKey(EXTRA_HABIT_ID)){
			//editing
			long habitId = bundle.getLong(EXTRA_HABIT_ID);
			HabitsRepository habitsRepo = RepositoryFactory.getHabitsRepository(getContext());
			Optional<Habit> oHabit = habitsRepo.getHabitById(habitId);
			if(oHabit.isPresent()){
				habit = oHabit.get();
				customHabitTitle.setText(habit.getTitle());
				customHabitContent.setText(habit.getHowTo());
			}
		}

		TextView mTitleTV = v.findViewById(R.id.formTitle);
		mTitleTV.setText(R.string.editOwnActionTitle);

		return v;
	}

	public void updateCustomHabit(){
		String htitle = customHabitTitle.getText().toString();
		String hcontent = customHabitContent.getText().toString();
		// An empty title shows a toast and leaves the stored habit untouched, even if the how-to
		// text was changed.
		if(htitle.isEmpty()){
			Toast.makeText(getContext(), R.string.ownHabitTitleIsMissing, Toast.LENGTH_SHORT).show();
		}
		else {
			if(habit!=null){
				HabitsRepository habitsRepo = RepositoryFactory.getHabitsRepository(getContext());
				habit.setTitle(htitle);
				habit.setHowTo(hcontent);
				habitsRepo.update(habit);
			}
		}
	}


}
