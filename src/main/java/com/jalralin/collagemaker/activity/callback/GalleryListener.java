package com.jalralin.collagemaker.activity.callback;

import java.util.ArrayList;

/**
 * What the photo picker (GalleryMultiSelectGroupView) tells its host.
 */
public interface GalleryListener {
    /** False blocks picking photos for now. */
    boolean canSelectPhoto();

    /** A photo taken with the camera is ready at this path. */
    void onPhotoTaken(String path);

    /** In a single-select mode a photo was tapped. */
    void onSingleSelected(String path);

    /** The camera cell was tapped; the argument is getSelectedCount() at that moment. */
    void onCameraClick(int selectCount);

    /** The selection was full, so the tapped photo took the place of the last one picked. */
    void onReplaceSelected(ArrayList<String> selectedList, String path);

    /** How many photos the host already holds. */
    int getSelectedCount();

    /** The multi-selection changed: the new list, and the path added or removed. */
    void onMultiSelected(ArrayList<String> selectedList, String path);

    /** A photo was long-pressed. */
    void onPreview(String path);

    /** A folder (its path, or "/Recent") is now shown. */
    void onFolderSelected(String folder);

    /** The folder list was shown (true) or hidden. */
    void onFolderListShown(boolean shown);

    /** The picker switched between its folder list and its photos. */
    void onFolderModeChanged(boolean isShow);

    /** The photo grid scrolled to show this position. */
    void onScrollTo(int position);
}
