/*
 * onCreate records the filter type and a copy of its settings as the start state and shows the
 * current ones on the view. applyFilter stores a new filter in GraphicsItemHelper2, has every grid
 * photo filtered with it and refreshes once. restoreFilter applies the start state again, and
 * confirmFilter makes the current filter the new start state. Settings are handed around as
 * clones, so edits to one copy do not change another.
 */
package com.jalralin.collagemaker.presenter.imageedit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.collagemaker.filter.ISGPUFilter;
import com.jalralin.collagemaker.mvp.base.BasePresenter;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicsItemHelper;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicsItemHelper2;
import com.jalralin.collagemaker.photoproc.graphicsitems.GridContainerItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.ImageItem;
import com.jalralin.collagemaker.presenter.view.FilterView;

import jp.co.cyberagent.android.gpuimage.a.c_2;

/**
 * Filter and adjustments of the grid collage's photos: one filter for all photos, kept in
 * GraphicsItemHelper2 (read by the save and by each photo's load). The shown bitmaps are filtered
 * from the photos as decoded; Cancel puts back the filter of the panel's start.
 */
public class ImageFilterPresenter extends BasePresenter<FilterView> {
    private static final String TAG = "ImageFilterPresenter";
    private int startType;
    private c_2 startAdjuster;

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public boolean isCloseOnBack() {
        return true;
    }

    @Override
    public void onCreate(Intent intent, Bundle args, Bundle savedInstanceState) {
        super.onCreate(intent, args, savedInstanceState);
        startType = GraphicsItemHelper2.getFilterType();
        // A copy, so changes the panel makes to the live settings leave the start state as it was.
        startAdjuster = copy(GraphicsItemHelper2.getFilterAdjuster());
        if (mView != null) {
            mView.onFilterSelected(getFilterType(), getAdjuster());
        }
    }

    public int getFilterType() {
        return GraphicsItemHelper2.getFilterType();
    }

    /** A copy of the current settings (new settings when there is no filter). */
    public c_2 getAdjuster() {
        c_2 adjuster = copy(GraphicsItemHelper2.getFilterAdjuster());
        // Never null: with no stored settings the caller gets fresh defaults.
        return adjuster != null ? adjuster : new c_2();
    }

    /** The photo the thumbnails show: the selected one, else the first. */
    public Bitmap getPreviewBitmap() {
        ImageItem item = GraphicsItemHelper2.getCurrentImage();
        GridContainerItem grid = GraphicsItemHelper2.getGridContainerItem();
        if (item == null && grid != null) {
            item = grid.getFirstImage();
        }
        if (item == null) {
            return null;
        }
        Bitmap original = item.getOriginal();
        if (original == null || original.isRecycled()) {
            return null;
        }
        // Scales so the longer side is 160 px, e.g. 3200x2400 gives s 0.05 and 160x120; each side
        // is kept at least 1 px after rounding.
        float s = 160f / Math.max(original.getWidth(), original.getHeight());
        if (s >= 1f) {
            // A photo whose longer side is 160 px or less is returned itself, not a scaled copy.
            return original;
        }
        return Bitmap.createScaledBitmap(original, Math.max(1, Math.round(original.getWidth() * s)),
                Math.max(1, Math.round(original.getHeight() * s)), true);
    }

    /** Applies the filter of this type with these settings to every photo. */
    public void applyFilter(int filterType, c_2 adjuster) {
        // Stored first, so the filter holds even without a grid and is the one later loads and
        // saves read.
        GraphicsItemHelper2.setFilter(filterType, adjuster);
        GridContainerItem grid = GraphicsItemHelper2.getGridContainerItem();
        if (grid == null) {
            return;
        }
        ISGPUFilter filter = GraphicsItemHelper2.getFilter();
        for (ImageItem item : grid.getImages()) {
            try {
                item.applyFilter(filter);
            } catch (OutOfMemoryError e) {
                // Running out of memory on one photo skips only that photo; the others are still
                // filtered and the canvas is refreshed.
                LogUtils.log(TAG, "no memory to filter photo " + item.getItemIndex());
            }
        }
        GraphicsItemHelper.getInstance().refresh();
    }

    /** Back to the filter of the panel's start. */
    public void restoreFilter() {
        // Applies a copy so the start settings survive later edits; with no start settings,
        // defaults are applied.
        applyFilter(startType, startAdjuster != null ? copy(startAdjuster) : new c_2());
        if (mView != null) {
            mView.onFilterSelected(startType, getAdjuster());
        }
    }

    /** The new filter stays: it becomes the state Cancel returns to. */
    public void confirmFilter() {
        startType = GraphicsItemHelper2.getFilterType();
        startAdjuster = copy(GraphicsItemHelper2.getFilterAdjuster());
    }

    private static c_2 copy(c_2 adjuster) {
        if (adjuster == null) {
            return null;
        }
        try {
            return (c_2) adjuster.clone();
        } catch (CloneNotSupportedException e) {
            // When clone is not supported, the same object is returned and the caller shares it
            // with the source.
            return adjuster;
        }
    }
}
