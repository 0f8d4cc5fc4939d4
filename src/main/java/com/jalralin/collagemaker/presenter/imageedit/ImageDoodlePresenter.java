/*
 * While the presenter lives, the static DoodleView draw mode is doodle, so canvas touches draw
 * into the doodle item from GraphicsItemHelper2; onDestroy sets it back to none. Each action looks
 * the item up again and does nothing when there is none. Undo and redo mark the collage dirty and
 * redraw the canvas.
 */
package com.jalralin.collagemaker.presenter.imageedit;

import android.content.Intent;
import android.os.Bundle;

import com.jalralin.collagemaker.mvp.base.BasePresenter;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicsItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.DoodleView;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicsItemHelper2;

/**
 * Drives the doodle panel: while it is open the canvas touch layer draws into the doodle item;
 * brush/eraser, undo, redo, and cancel (resetDoodle: back to the strokes the panel opened with).
 */
public final class ImageDoodlePresenter extends BasePresenter<com.jalralin.collagemaker.presenter.view.DoodleView> {

    @Override
    public String getTag() {
        return "ImageDoodlePresenter";
    }

    @Override
    public boolean isCloseOnBack() {
        return true;
    }

    @Override
    public void onCreate(Intent intent, Bundle args, Bundle savedInstanceState) {
        super.onCreate(intent, args, savedInstanceState);
        // Each opening starts with the brush, whatever mode the last session ended in.
        DoodleView.setDrawMode(DoodleView.MODE_DOODLE);
        GraphicsItem item = GraphicsItemHelper2.getDoodleItem();
        if (item != null) {
            item.setEraser(false);
        }
    }

    /** Switches the doodle between brush (false) and eraser (true). */
    public void setEraserMode(boolean eraserMode) {
        GraphicsItem item = GraphicsItemHelper2.getDoodleItem();
        if (item != null) {
            item.setEraser(eraserMode);
        }
    }

    public void undo() {
        GraphicsItem item = GraphicsItemHelper2.getDoodleItem();
        // canUndo guards an empty history, so extra taps do nothing and leave the dirty flag
        // alone.
        if (item != null && item.canUndo()) {
            item.undo();
            GraphicsItemHelper2.setDirty(true);
            DoodleView.refreshCanvas();
        }
    }

    public void redo() {
        GraphicsItem item = GraphicsItemHelper2.getDoodleItem();
        if (item != null && item.canRedo()) {
            item.redo();
            GraphicsItemHelper2.setDirty(true);
            DoodleView.refreshCanvas();
        }
    }

    /** Drops the strokes drawn since the panel opened (cancel). */
    public void resetDoodle() {
        GraphicsItem item = GraphicsItemHelper2.getDoodleItem();
        if (item != null) {
            // Goes back to the strokes kept when the panel opened; the dirty flag is left as it
            // is.
            item.restorePrepared();
            DoodleView.refreshCanvas();
        }
    }

    @Override
    public void onDestroy() {
        // Turns doodle drawing off and sets the eraser back to brush, so the next panel starts
        // from the same state.
        DoodleView.setDrawMode(DoodleView.MODE_NONE);
        GraphicsItem item = GraphicsItemHelper2.getDoodleItem();
        if (item != null) {
            item.setEraser(false);
        }
        super.onDestroy();
    }
}
