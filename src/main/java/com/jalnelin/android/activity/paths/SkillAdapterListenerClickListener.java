package com.jalnelin.android.activity.paths;

import android.view.View;

/**
 * Keeps the SkillAdapterListener passed in and sends each clicked view to _lambda$accept$0.
 */
public final class SkillAdapterListenerClickListener implements View.OnClickListener {
    private final SkillAdapterListener f$0;

    public SkillAdapterListenerClickListener(SkillAdapterListener skillAdapterListener) {
        this.f$0 = skillAdapterListener;
    }

    @Override
    public final void onClick(View view) {
        SkillAdapterListener._lambda$accept$0(this.f$0, view);
    }
}
