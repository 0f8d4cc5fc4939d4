/*
 * Free-item panel view with one callback that hands over a thumbnail cache, source tag and index,
 * adjuster and bitmap.
 */
package com.jalralin.collagemaker.mvpbatchview;

import android.graphics.Bitmap;

import com.jalralin.baseutils.cache.ThumbnailCache;

import jp.co.cyberagent.android.gpuimage.a.c_2;

public interface FreeFilterView extends FreeItemBaseView
{
    void applyFilter(ThumbnailCache cache, String fromTag, int fromIndex, c_2 adjuster, Bitmap bitmap);
}
