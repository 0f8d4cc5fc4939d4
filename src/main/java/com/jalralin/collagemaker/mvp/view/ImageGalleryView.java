package com.jalralin.collagemaker.mvp.view;

/**
 * The in-editor picker as its presenter sees it: told when the grid starts and ends loading the
 * picked photos, and of a photo taken with the camera.
 */
public interface ImageGalleryView {
    void onPhotoTaken(String path);

    void onGridLoadStart(int count);

    void onGridLoadFinished();
}
