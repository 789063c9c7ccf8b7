/*
 * Snaps a linear list to an edge. findSnapView picks the visible child whose chosen edge is
 * nearest the list's padded edge. calculateDistanceToFinalSnap then returns that gap as the scroll
 * still needed, on the axis the layout manager scrolls. Both go through distance, which uses one
 * OrientationHelper kept per layout manager.
 */
package com.norvirex.android.view;

import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A LinearSnapHelper that settles the list with the item nearest its start edge (Gravity.START,
 * LEFT or TOP) or its end edge (END, RIGHT or BOTTOM) aligned to that edge, instead of centring
 * one. Unless snapLastItem is set, a list scrolled all the way to its far end is left there.
 */
public class GravitySnapHelper extends LinearSnapHelper {

    private final boolean toStart;
    private final boolean snapLastItem;
    /**
     * Cached and rebuilt by helper only when a different layout manager is passed in.
     */
    private OrientationHelper helper;

    public GravitySnapHelper(int gravity, boolean snapLastItem) {
        this.toStart = gravity == Gravity.START || gravity == Gravity.LEFT || gravity == Gravity.TOP;
        this.snapLastItem = snapLastItem;
    }

    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        int[] out = new int[2];
        // Only the scrolling axis gets the distance, and the other stays 0; for a horizontal list
        // x carries it.
        out[layoutManager.canScrollHorizontally() ? 0 : 1] = distance(targetView, helper(layoutManager));
        return out;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager.getChildCount() == 0) {
            return null;
        }
        if (!snapLastItem && layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager lm = (LinearLayoutManager) layoutManager;
            // When snapping to the start and the last item is fully visible, or snapping to the
            // end and the first is, null leaves the list where it stopped.
            if (toStart ? lm.findLastCompletelyVisibleItemPosition() == lm.getItemCount() - 1
                    : lm.findFirstCompletelyVisibleItemPosition() == 0) {
                return null;
            }
        }
        OrientationHelper helper = helper(layoutManager);
        View closest = null;
        int best = Integer.MAX_VALUE;
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            View child = layoutManager.getChildAt(i);
            // With start padding 16, a child whose decorated start is at 40 has distance 24. The
            // absolute value lets children just past the edge compete too.
            int d = Math.abs(distance(child, helper));
            if (d < best) {
                best = d;
                closest = child;
            }
        }
        return closest;
    }

    private int distance(View target, OrientationHelper helper) {
        // Positive means the item lies beyond the padded edge toward the end, so scrolling by this
        // amount lines the item up with it.
        return toStart ? helper.getDecoratedStart(target) - helper.getStartAfterPadding()
                : helper.getDecoratedEnd(target) - helper.getEndAfterPadding();
    }

    private OrientationHelper helper(RecyclerView.LayoutManager lm) {
        // Comparing the layout manager catches a snap helper moved to another list or layout.
        if (helper == null || helper.getLayoutManager() != lm) {
            helper = lm.canScrollHorizontally() ? OrientationHelper.createHorizontalHelper(lm)
                    : OrientationHelper.createVerticalHelper(lm);
        }
        return helper;
    }
}
