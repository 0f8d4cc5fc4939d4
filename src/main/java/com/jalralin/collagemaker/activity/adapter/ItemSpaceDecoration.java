/*
 * Gives every item the same horizontal margin, converted from dp at layout time, and no vertical
 * margin.
 */
package com.jalralin.collagemaker.activity.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spaces the share targets of a result page: 4dp on each side of every item.
 */
public class ItemSpaceDecoration extends RecyclerView.ItemDecoration {
    private static final float SPACE_DP = 4f;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // At density 2.75 this is round(11.0) = 11 px each side, so neighbours sit 22 px apart.
        int space = Math.round(SPACE_DP * view.getResources().getDisplayMetrics().density);
        outRect.set(space, 0, space, 0);
    }
}
