/*
 * Splits the gap between each pair of neighbours so that one item's trailing offset plus the next
 * item's leading offset equals space, with the outer edges zero unless edge spacing is on.
 */
package com.jalralin.collagemaker.activity.adapter;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A gap of the given size between the items of a list (across it for a horizontal list, down it
 * for a vertical one); with edge spacing also before the first item and after the last.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;
    private boolean edgeSpacing;

    public SpaceItemDecoration(int space) {
        this.space = space;
    }

    public void enableEdgeSpacing() {
        edgeSpacing = true;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = state.getItemCount();
        // Only a vertical LinearLayoutManager (GridLayoutManager included, being a subclass) gets
        // top and bottom offsets; any other layout manager gets them left and right.
        boolean vertical = parent.getLayoutManager() instanceof LinearLayoutManager
                && ((LinearLayoutManager) parent.getLayoutManager()).getOrientation() == LinearLayoutManager.VERTICAL;
        int before = position == 0 ? (edgeSpacing ? space : 0) : space / 2;
        // space - space / 2 takes the odd pixel: with space 5 an item gets 2 before and 3 after,
        // and neighbours still sit 5 apart.
        int after = position == count - 1 ? (edgeSpacing ? space : 0) : space - space / 2;
        if (vertical) {
            outRect.set(0, before, 0, after);
        } else {
            outRect.set(before, 0, after, 0);
        }
    }
}
