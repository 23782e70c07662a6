/*
 * Hosts the own-habit form in fragContainer and decides between adding and editing. onCreate reads
 * the type and id extras. showFragment then shows the form when the user already has own habits,
 * and an instruction screen otherwise; showAddOwnActionForm swaps the form in later. Done and the
 * back button both save through whichever form fragment is current and then finish, while
 * finishActivity closes without saving.
 */
package com.jalnelin.android.activity.userHabits;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.jalnelin.android.R;
import com.jalnelin.android.activity.util.AbstractJalneLinActivity;
import com.jalnelin.android.model.habit.Habit;
import com.jalnelin.android.model.repository.HabitsRepository;
import com.jalnelin.android.repository.RepositoryFactory;

public class UserOwnHabitsActivity extends AbstractJalneLinActivity
{
	public static final String EXTRA_HABIT_TYPE = "extra.habit.type";
	public static final String EXTRA_HABIT_ID = "extra.habit.id";
	/**
	 * Zero, the default when no id extra is given, means add mode; a non-zero id opens the edit
	 * form.
	 */
	private long habitId;
	private String habitType;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_own_habits);
		//get content by intent
		Intent intent = getIntent();
		if(intent.hasExtra(EXTRA_HABIT_TYPE)){
			habitType = intent.getStringExtra(EXTRA_HABIT_TYPE);
		} else {
			habitType = Habit.HabitType.habit.name();
		}
		if(intent.hasExtra(EXTRA_HABIT_ID)){
			habitId = intent.getLongExtra(EXTRA_HABIT_ID, 0L);
		}
		showFragment();
	}

	private Fragment createCustomHabitFormFragment(){
		Bundle b = new Bundle();
		Fragment f;
		// Example: an intent with id 42 gives an EditOwnActionFragment carrying that id. Without
		// an id, an AddOwnActionFragment receives the type string.
		if (habitId != 0L) {
			f = new EditOwnActionFragment();
			b.putLong(EXTRA_HABIT_ID, habitId);
		}
		else {
			f = new AddOwnActionFragment();
			b.putString(EXTRA_HABIT_TYPE, habitType);
		}

		f.setArguments(b);
		return f;
	}

	public void finishActivity(View v){
		finish();
	}

	private void saveCustomHabit(){
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragContainer);
		// While the instruction fragment is showing, neither branch matches and nothing is saved.
		if(f!=null && f instanceof AddOwnActionFragment){
			((AddOwnActionFragment)f).saveCustomHabit();
		} else if (f!=null && f instanceof EditOwnActionFragment) {
			((EditOwnActionFragment)f).updateCustomHabit();
		}

	}

	@Override
	public void onBackPressed() {
		// Back is routed through doneClick, so leaving this way also saves the form.
		doneClick(null);
	}

	public void doneClick(View v){
		saveCustomHabit();
		this.sendUserAppStateToFirebase(false);
		finish();
	}

	public void showAddOwnActionForm(View v){
		Fragment f = createCustomHabitFormFragment();
		this.getSupportFragmentManager().
				beginTransaction().
				replace(R.id.fragContainer, f).
				commitAllowingStateLoss();
	}

	private void showFragment(){
		HabitsRepository habitsRepository = RepositoryFactory.getHabitsRepository(getApplicationContext());
		Fragment fragment;
		if(habitsRepository.countOwnUserHabits() > 0L) {
			fragment = createCustomHabitFormFragment();
		}
		else {
			fragment = new AddOwnActionInstructionFragment();
		}
		this.getSupportFragmentManager().
				beginTransaction().
				replace(R.id.fragContainer, fragment).
				commitAllowingStateLoss();
	}
}
