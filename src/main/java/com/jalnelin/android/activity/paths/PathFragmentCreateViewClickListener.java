package com.jalnelin.android.activity.paths;

import android.view.View;

/**
 * Holds the PathFragment given at construction and sends every click to _lambda$onCreateView$0.
 */
public final class PathFragmentCreateViewClickListener implements View.OnClickListener {
    private final PathFragment f$0;

    public PathFragmentCreateViewClickListener(PathFragment pathFragment) {
        this.f$0 = pathFragment;
    }

    @Override
    public final void onClick(View view) {
        PathFragment._lambda$onCreateView$0(this.f$0, view);
    }
}
