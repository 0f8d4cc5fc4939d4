/*
 * Applies rotate, zoom, move and reset gestures from the rotate panel to one image item. Each
 * change edits the item's matrix, then calls updateMatrix and refreshes the shared
 * GraphicsItemHelper so the canvas redraws. The item is the current image or, when none is
 * current, the single image, so every method does nothing when neither exists. zoom also keeps the
 * panel's zoom buttons in step with the scale reached.
 */
package com.jalralin.collagemaker.presenter.imageedit;

import android.graphics.Matrix;

import com.jalralin.collagemaker.mvp.base.BasePresenter;
import com.jalralin.collagemaker.mvp.view.RotateView;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicsItemHelper;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicsItemHelper2;
import com.jalralin.collagemaker.photoproc.graphicsitems.ImageItem;

/**
 * Rotates, zooms and moves the selected photo inside its cell. Zoom stays within 0.5x..5x of the
 * fitted size; the panel's zoom buttons grey out at the limits.
 */
public class RotatePresenter extends BasePresenter<RotateView> {
    private static final String TAG = "RotatePresenter";
    private static final float MIN_SCALE = 0.5f;
    private static final float MAX_SCALE = 5f;

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public boolean isCloseOnBack() {
        return true;
    }

    /**
     * Falls back to the only image so the panel also works on a one-photo layout where nothing has
     * been selected.
     */
    private ImageItem target() {
        ImageItem item = GraphicsItemHelper2.getCurrentImage();
        return item != null ? item : GraphicsItemHelper2.getSingleImage();
    }

    public void rotate(float degrees) {
        ImageItem item = target();
        if (item != null) {
            item.rotate(degrees);
            item.updateMatrix();
            GraphicsItemHelper.getInstance().refresh();
        }
    }

    public void zoom(float factor) {
        ImageItem item = target();
        if (item == null) {
            return;
        }
        float scale = GraphicsItemHelper2.getFreeScale(item);
        float next = scale * factor;
        // The tiny tolerances let float rounding reach the limits exactly; e.g. scale 4.9 times
        // 1.05 is 5.145, beyond 5.0005, so that step is refused and the scale stays 4.9.
        if (next <= MAX_SCALE * 1.0001f && next >= MIN_SCALE * 0.9999f) {
            item.scale(factor);
            item.updateMatrix();
            GraphicsItemHelper.getInstance().refresh();
            scale = next;
        }
        if (mView != null) {
            // Each button stays enabled only while one more step stays in range; 0.952381 is
            // 1/1.05, the reverse step. At scale 4.9, 4.9 × 1.05 = 5.145 > 5, so zoom in is greyed
            // out.
            mView.setZoomInEnabled(scale * 1.05f <= MAX_SCALE);
            mView.setZoomOutEnabled(scale * 0.952381f >= MIN_SCALE);
        }
    }

    public void translate(float dx, float dy) {
        ImageItem item = target();
        if (item != null) {
            item.getMatrix().postTranslate(dx, dy);
            item.updateMatrix();
            GraphicsItemHelper.getInstance().refresh();
        }
    }

    /** Back to the photo fitted in its cell: no rotation, zoom or move. */
    public void reset() {
        ImageItem item = target();
        if (item != null) {
            item.getMatrix().set(new Matrix());
            item.updateMatrix();
            // The identity matrix holds no rotation, so the stored angle is re-read to match it.
            item.updateRotateAngle();
            GraphicsItemHelper.getInstance().refresh();
        }
        if (mView != null) {
            mView.setZoomInEnabled(true);
            mView.setZoomOutEnabled(true);
        }
    }

    /** The panel closes: the photo is no longer drawn as being edited. */
    public void release() {
        ImageItem item = target();
        if (item != null) {
            item.setEditing(false);
        }
        // Refreshes even without an item so the canvas is redrawn when the panel closes.
        GraphicsItemHelper.getInstance().refresh();
    }
}
