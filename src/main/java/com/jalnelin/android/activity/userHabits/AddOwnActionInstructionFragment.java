package com.jalnelin.android.activity.userHabits;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jalnelin.android.R;

/**
 * Shown while the user has no own habits. Its button calls UserOwnHabitsActivity's
 * showAddOwnActionForm through android:onClick.
 */
public class AddOwnActionInstructionFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_own_action_instruction, container, false);
    }
}
