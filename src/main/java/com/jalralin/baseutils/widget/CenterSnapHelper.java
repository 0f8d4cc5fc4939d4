/*
 * Extends LinearSnapHelper with two switches that are off until enabled. Without centre snap both
 * hooks report nothing, so the list scrolls freely. With it the parent's snap view and target are
 * used, and the target is held to one step from the centred item unless fast fling is on.
 */
package com.jalralin.baseutils.widget;

import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Snaps a list's items to its centre once enableCenterSnap is called. A fling moves one item at
 * a time, or as far as it carries once enableFastFling is called.
 */
public class CenterSnapHelper extends LinearSnapHelper {
    private boolean centerSnap;
    private boolean fastFling;

    public void enableCenterSnap() {
        centerSnap = true;
    }

    public void enableFastFling() {
        fastFling = true;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        return centerSnap ? super.findSnapView(layoutManager) : null;
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        if (!centerSnap) {
            return RecyclerView.NO_POSITION;
        }
        int target = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
        if (fastFling || target == RecyclerView.NO_POSITION) {
            return target;
        }
        View current = super.findSnapView(layoutManager);
        if (current == null) {
            return target;
        }
        int position = layoutManager.getPosition(current);
        // Clamps the target to within one of the centred item: from position 5, a target of 9
        // gives 6 and a target of 2 gives 4.
        return Math.max(position - 1, Math.min(position + 1, target));
    }
}
