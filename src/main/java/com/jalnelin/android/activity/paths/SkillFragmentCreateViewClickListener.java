package com.jalnelin.android.activity.paths;

import android.view.View;

/**
 * Keeps its SkillFragment and routes every click to _lambda$onCreateView$0.
 */
public final class SkillFragmentCreateViewClickListener implements View.OnClickListener {
    private final SkillFragment f$0;

    public SkillFragmentCreateViewClickListener(SkillFragment skillFragment) {
        this.f$0 = skillFragment;
    }

    @Override
    public final void onClick(View view) {
        SkillFragment._lambda$onCreateView$0(this.f$0, view);
    }
}
