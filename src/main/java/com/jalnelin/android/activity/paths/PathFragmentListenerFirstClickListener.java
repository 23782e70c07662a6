package com.jalnelin.android.activity.paths;

import android.view.View;

/**
 * Click handler that keeps its PathFragmentListener and hands each click to _lambda$accept$0.
 */
public final class PathFragmentListenerFirstClickListener implements View.OnClickListener {
    private final PathFragmentListener f$0;

    public PathFragmentListenerFirstClickListener(PathFragmentListener pathFragmentListener) {
        this.f$0 = pathFragmentListener;
    }

    @Override
    public final void onClick(View view) {
        PathFragmentListener._lambda$accept$0(this.f$0, view);
    }
}
