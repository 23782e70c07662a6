package com.jalnelin.android.activity.paths;

import android.view.View;

/**
 * Passes each click and the captured SkillAdapter on to _lambda$onBindViewHolder$0.
 */
public final class SkillAdapterBindClickListener implements View.OnClickListener {
    private final SkillAdapter f$0;

    public SkillAdapterBindClickListener(SkillAdapter skillAdapter) {
        this.f$0 = skillAdapter;
    }

    @Override
    public final void onClick(View view) {
        SkillAdapter._lambda$onBindViewHolder$0(this.f$0, view);
    }
}
