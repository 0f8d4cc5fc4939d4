/*
 * Callbacks from the picker's presenter to the screen, plus one query back: getFrameBean lets the
 * presenter read the template the picked photos fill.
 */
package com.jalralin.collagemaker.mvp.view;

import com.jalralin.collagemaker.store.bean.StoreTemplateItem;

/**
 * The in-editor picker as its presenter sees it: told when the grid starts and ends loading the
 * picked photos, and of a photo taken with the camera; it holds the template being filled.
 */
public interface ImageGalleryView {
    void onPhotoTaken(String path);

    void onGridLoadStart(int count);

    void onGridLoadFinished();

    /** The store template being filled, null outside template mode. */
    StoreTemplateItem getFrameBean();
}
