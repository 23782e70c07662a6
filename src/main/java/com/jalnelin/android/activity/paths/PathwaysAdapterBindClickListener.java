package com.jalnelin.android.activity.paths;

import android.view.View;

/**
 * Forwards each click, with the captured PathwaysAdapter, to _lambda$onBindViewHolder$0.
 */
public final class PathwaysAdapterBindClickListener implements View.OnClickListener {
    private final PathwaysAdapter f$0;

    public PathwaysAdapterBindClickListener(PathwaysAdapter pathwaysAdapter) {
        this.f$0 = pathwaysAdapter;
    }

    @Override
    public final void onClick(View view) {
        PathwaysAdapter._lambda$onBindViewHolder$0(this.f$0, view);
    }
}
