/*
 * Adds topSpace above adapter position 0 and bottomSpace below the last position of the current
 * layout state, leaving all other sides at zero.
 */
package com.jalralin.collagemaker.activity.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Room above the first item and below the last of a vertical list, so bars laid over its top and
 * bottom don't cover them.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int topSpace;
    private final int bottomSpace;

    public GridSpacingItemDecoration(int topSpace, int bottomSpace) {
        this.topSpace = topSpace;
        this.bottomSpace = bottomSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A view being removed can report NO_POSITION (-1) and then gets neither space; a one-item
        // list gets both.
        int position = parent.getChildAdapterPosition(view);
        outRect.set(0, position == 0 ? topSpace : 0, 0, position == state.getItemCount() - 1 ? bottomSpace : 0);
    }
}
