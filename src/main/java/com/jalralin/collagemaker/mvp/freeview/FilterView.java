package com.jalralin.collagemaker.mvp.freeview;

import android.graphics.Bitmap;

import com.jalralin.baseutils.cache.ThumbnailCache;
import com.jalralin.collagemaker.mvpview.BatchBackgroundView;

import jp.co.cyberagent.android.gpuimage.a.c_2;

/**
 * The free-style filter page as FreeFilterPresenter drives it.
 */
public interface FilterView extends BatchBackgroundView {
    /**
     * The filter rows are (re)built on the photo's thumbnail; position is the current row.
     * keyPrefix names the thumbnails in the cache (null with no thumbnail).
     */
    void onAdapterCreated(ThumbnailCache cache, String keyPrefix, int position, c_2 adjuster,
                          Bitmap thumbnail);

    /**
     * The photo's filter is at this row with these settings.
     */
    void onFilterSelected(int position, c_2 adjuster);
}
