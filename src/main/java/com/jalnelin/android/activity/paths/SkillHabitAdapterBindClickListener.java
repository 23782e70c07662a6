package com.jalnelin.android.activity.paths;

import android.view.View;

/**
 * Forwards each click, with the SkillHabitAdapter it was built with, to
 * _lambda$onBindViewHolder$0.
 */
public final class SkillHabitAdapterBindClickListener implements View.OnClickListener {
    private final SkillHabitAdapter f$0;

    public SkillHabitAdapterBindClickListener(SkillHabitAdapter skillHabitAdapter) {
        this.f$0 = skillHabitAdapter;
    }

    @Override
    public final void onClick(View view) {
        SkillHabitAdapter._lambda$onBindViewHolder$0(this.f$0, view);
    }
}
