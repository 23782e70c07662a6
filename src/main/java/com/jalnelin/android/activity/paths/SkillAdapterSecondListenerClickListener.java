package com.jalnelin.android.activity.paths;

import android.view.View;

/**
 * Bound to one SkillAdapterSecondListener; each click calls _lambda$accept$0 with that listener
 * and the view.
 */
public final class SkillAdapterSecondListenerClickListener implements View.OnClickListener {
    private final SkillAdapterSecondListener f$0;

    public SkillAdapterSecondListenerClickListener(SkillAdapterSecondListener skillAdapterSecondListener) {
        this.f$0 = skillAdapterSecondListener;
    }

    @Override
    public final void onClick(View view) {
        SkillAdapterSecondListener._lambda$accept$0(this.f$0, view);
    }
}
