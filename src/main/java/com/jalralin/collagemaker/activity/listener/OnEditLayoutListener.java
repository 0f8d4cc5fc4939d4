/*
 * Only the contract lives here; the implementing overlay decides how each mode, progress, size and
 * visibility call changes what it draws.
 */
package com.jalralin.collagemaker.activity.listener;

/**
 * The editor's loading/edit-layout overlay (EditLayoutView), driven by the canvas view and the
 * presenter while a collage loads.
 */
public interface OnEditLayoutListener {
    /**
     * Sets the overlay's mode (15 = edit-layout menu).
     */
    void setEditLayoutIndex(int index);

    /**
     * Sets the load progress (0..100) from any thread.
     */
    void setEditLayoutIndexAsync(int targetIndex);

    void resetEditLayout();

    void hideEditLayout();

    void setEditLayoutBounds(int width, int height);

    boolean isProgressShowing();

    void showEditLayoutMenu();
}
