package com.jalralin.collagemaker.presenter.view;

import android.net.Uri;

/**
 * A background panel of the grid editor (BackgroundListFragment, ImageBackgroundFragment).
 */
public interface ImageBackgroundView {
    /**
     * A picked gallery photo was copied for use as the custom background; uri is the copy, null
     * when the copy failed.
     */
    void onCustomImageReady(Uri uri);
}
