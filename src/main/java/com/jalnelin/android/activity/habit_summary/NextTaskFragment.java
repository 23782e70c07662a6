/*
 * A plain fragment that only inflates the next_task_fragment layout, with no logic of its own.
 */
package com.jalnelin.android.activity.habit_summary;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jalnelin.android.R;

public class NextTaskFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false lets the framework attach the view to the container.
        return inflater.inflate(R.layout.next_task_fragment, container, false);
    }
}
