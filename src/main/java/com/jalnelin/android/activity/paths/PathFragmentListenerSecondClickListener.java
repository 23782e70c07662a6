package com.jalnelin.android.activity.paths;

import android.view.View;

/**
 * Same as the first listener, but routes clicks to _lambda$accept$1 of PathFragmentListener.
 */
public final class PathFragmentListenerSecondClickListener implements View.OnClickListener {
    private final PathFragmentListener f$0;

    public PathFragmentListenerSecondClickListener(PathFragmentListener pathFragmentListener) {
        this.f$0 = pathFragmentListener;
    }

    @Override
    public final void onClick(View view) {
        PathFragmentListener._lambda$accept$1(this.f$0, view);
    }
}
