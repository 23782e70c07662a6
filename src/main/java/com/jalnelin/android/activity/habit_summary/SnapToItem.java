package com.jalnelin.android.activity.habit_summary;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Snaps the start of the item most in view to the start of the list, offset by the given dp.
 * At the end of the list nothing snaps, so the last item can be seen whole.
 */
public class SnapToItem extends LinearSnapHelper {

    private final int offsetDp;

    public SnapToItem(int offsetDp) {
        this.offsetDp = offsetDp;
    }

    private OrientationHelper getHelper(RecyclerView.LayoutManager layoutManager) {
        return layoutManager.canScrollHorizontally()
                ? OrientationHelper.createHorizontalHelper(layoutManager)
                : OrientationHelper.createVerticalHelper(layoutManager);
    }

    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        OrientationHelper helper = getHelper(layoutManager);
        int offset = Math.round(offsetDp * targetView.getResources().getDisplayMetrics().density);
        int distance = helper.getDecoratedStart(targetView) - helper.getStartAfterPadding() - offset;
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            out[0] = distance;
        } else {
            out[1] = distance;
        }
        return out;
    }

    @Nullable
    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return super.findSnapView(layoutManager);
        }
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
        int first = linearLayoutManager.findFirstVisibleItemPosition();
        if (first == RecyclerView.NO_POSITION
                || linearLayoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1) {
            return null;
        }
        View firstView = layoutManager.findViewByPosition(first);
        OrientationHelper helper = getHelper(layoutManager);
        // Less than half of the first item left in view: the next one snaps.
        if (helper.getDecoratedEnd(firstView) < helper.getDecoratedMeasurement(firstView) / 2) {
            return layoutManager.findViewByPosition(first + 1);
        }
        return firstView;
    }
}
