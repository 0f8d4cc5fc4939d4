package com.jalralin.collagemaker.presenter.view;

import android.graphics.Bitmap;

import com.jalralin.baseutils.cache.ThumbnailCache;

import jp.co.cyberagent.android.gpuimage.a.c_2;

/**
 * A filter panel as its presenter drives it (grid ImageFilterFragment, free FreeFilterFragment).
 */
public interface FilterView {
    /**
     * The thumbnails can be built: from this bitmap, cached under keyPrefix, with the filter of
     * the given type and settings selected.
     */
    void onAdapterCreated(ThumbnailCache cache, String keyPrefix, int filterType, c_2 adjuster, Bitmap bitmap);

    /** The edited photo's filter changed (another photo selected, or a reset). */
    void onFilterSelected(int filterType, c_2 adjuster);
}
