/*
 * Base of the editor presenters, which share one collage model through the GraphicsItemHelper
 * singleton. The constructor makes sure a GridContainerItem exists there and caches it in mModel,
 * and updateModel picks up a replacement. Photo edits act on the selected ImageItem, mark the
 * model dirty and ask the helper to refresh; with nothing selected they do nothing. Deleting and
 * canvas zoom go through the attached view.
 */
package com.jalralin.collagemaker.presenter.base;

import com.jalralin.collagemaker.mvp.base.BasePresenter;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicsItemHelper;
import com.jalralin.collagemaker.photoproc.graphicsitems.GridContainerItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.ImageItem;
import com.jalralin.collagemaker.presenter.view.ImageEditView;

import java.util.ArrayList;

/**
 * Base of the collage editor's presenter: mModel is the collage (the GridContainerItem of
 * GraphicsItemHelper, created here when none exists yet), with the edits that act on the selected
 * photo or on the whole canvas.
 */
public abstract class BaseImageEditPresenter<V extends ImageEditView> extends BasePresenter<V> {
    protected GridContainerItem mModel;

    protected BaseImageEditPresenter() {
        GraphicsItemHelper helper = GraphicsItemHelper.getInstance();
        // instanceof is also false for null, so a missing container, or one of another type, is
        // replaced by a new empty one.
        if (!(helper.gridContainer instanceof GridContainerItem)) {
            helper.setGridContainer(new GridContainerItem());
        }
        mModel = (GridContainerItem) helper.gridContainer;
    }

    /**
     * Re-reads the collage from GraphicsItemHelper (after a load that replaced it).
     */
    protected final void updateModel() {
        GraphicItem grid = GraphicsItemHelper.getInstance().gridContainer;
        // If the helper holds something else, the previous mModel is kept.
        if (grid instanceof GridContainerItem) {
            mModel = (GridContainerItem) grid;
        }
    }

    private void refresh() {
        GraphicsItemHelper.getInstance().refresh();
    }

    /**
     * Mirrors the selected photo left to right.
     */
    public void flipHorizontal() {
        ImageItem item = mModel.getSelectedItem();
        if (item != null) {
            item.setMirrorH(!item.isMirrorH());
            mModel.setDirty(true);
            refresh();
        }
    }

    /**
     * Mirrors the selected photo top to bottom.
     */
    public void flipVertical() {
        ImageItem item = mModel.getSelectedItem();
        if (item != null) {
            item.setMirrorV(!item.isMirrorV());
            mModel.setDirty(true);
            refresh();
        }
    }

    /**
     * Turns the selected photo by degrees about its cell centre.
     */
    public void rotateBy(float degrees) {
        ImageItem item = mModel.getSelectedItem();
        if (item != null) {
            item.rotate(degrees);
            mModel.setDirty(true);
            refresh();
        }
    }

    /**
     * Removes the selected photo: the collage is laid out again for one photo fewer, or, with no
     * photo left, the editor shows its no-images hint.
     */
    public void deleteSelected() {
        ImageItem item = mModel.getSelectedItem();
        if (item == null || !isViewAttached()) {
            return;
        }
        // Works on a new list, so the removal below does not touch the model's own list; the model
        // changes only through the view's reload.
        ArrayList<String> paths = new ArrayList<>(mModel.getImagePaths());
        int index = mModel.getImages().indexOf(item);
        // When the item is not found in the images, or its index lies past the paths, no path is
        // removed.
        if (index >= 0 && index < paths.size()) {
            paths.remove(index);
        }
        // The selection is cleared before the grid is rebuilt or emptied, so it does not point at
        // the removed photo.
        GraphicsItemHelper.getInstance().clearSelection();
        if (paths.isEmpty()) {
            mView.showNoImagesHint();
        } else {
            mView.reloadPhotoGrid(paths);
        }
    }

    /**
     * Switches the canvas between the chosen ratio (mode 1) and the original photo aspect (mode
     * 7, one photo); the selected (or only) photo takes the mode as its fit type. menuHeight is
     * the height the bottom menu takes from the shown area.
     */
    public void applyScale(int menuHeight, int mode) {
        ImageItem item = mModel.getSelectedItem() != null ? mModel.getSelectedItem() : mModel.getFirstImage();
        // Any mode other than GRID_TYPE_ORIGINAL is stored as 1; for example, mode 3 becomes 1.
        mModel.setGridType(mode == GridContainerItem.GRID_TYPE_ORIGINAL ? GridContainerItem.GRID_TYPE_ORIGINAL : 1);
        if (item != null) {
            item.setFitType(mode == GridContainerItem.GRID_TYPE_ORIGINAL ? GridContainerItem.GRID_TYPE_ORIGINAL : 1);
            // Drops the photo's own pan, zoom and rotation before its bounds are recomputed for
            // the new fit.
            item.getMatrix().reset();
            item.refreshBounds();
        }
        mModel.setDirty(true);
        refresh();
    }

    /**
     * Zooms the whole canvas view by scale (1 = fit).
     */
    public void applyCanvasScale(float scale) {
        if (isViewAttached()) {
            // Zero or negative scales fall back to 1, the fitted size.
            mView.setCanvasScale(scale <= 0 ? 1f : scale);
        }
    }
}
