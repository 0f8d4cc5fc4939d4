package com.jalralin.collagemaker.activity.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.collagemaker.activity.CollageMakerApplication;

/**
 * Only the item at layout position 0 gets a 10dp left inset. All other items keep the offsets
 * set by super.
 */
public final class FirstItemMarginDecoration extends RecyclerView.ItemDecoration {
    @Override
    public final void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        super.getItemOffsets(rect, view, recyclerView, state);
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)view.getLayoutParams();
        if (params.getViewLayoutPosition() == 0) {
            rect.left = DimensionUtils.dpToPx(CollageMakerApplication.getAppContext(), 10.0F);
        }
    }
}
