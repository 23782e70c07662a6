package com.jalnelin.android.activity.util;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

/**
 * Shows the top indicator while there is more content above the visible part of the scroll view,
 * and the bottom one while there is more below; updated on every scroll and layout.
 */
public class LinearLayoutMoreContentAvailable implements ViewTreeObserver.OnScrollChangedListener,
        ViewTreeObserver.OnGlobalLayoutListener {

    private final View topIndicator;
    private final View bottomIndicator;
    private final ScrollView scrollView;

    public LinearLayoutMoreContentAvailable(View topIndicator, View bottomIndicator, ScrollView scrollView) {
        this.topIndicator = topIndicator;
        this.bottomIndicator = bottomIndicator;
        this.scrollView = scrollView;
        scrollView.getViewTreeObserver().addOnScrollChangedListener(this);
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        updateIndicators();
    }

    private void updateIndicators() {
        topIndicator.setVisibility(scrollView.canScrollVertically(-1) ? View.VISIBLE : View.INVISIBLE);
        bottomIndicator.setVisibility(scrollView.canScrollVertically(1) ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onScrollChanged() {
        updateIndicators();
    }

    @Override
    public void onGlobalLayout() {
        updateIndicators();
    }
}
