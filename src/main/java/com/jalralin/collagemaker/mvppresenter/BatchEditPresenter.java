/*
 * Backs the batch edit screen. scaleBorder rescales every border item to the preview rectangle.
 * The SaveCallback methods relay batch-save progress to the view as percent text and hide the
 * loading state at the end. resetBackground switches all items to mode 2 with the id "Blur".
 * removeEmptyItems drops photos whose files are gone; if any were dropped, it snapshots the first
 * item's background and filter with loadEditState, clears and rebuilds all items, and applies that
 * snapshot to each new item.
 */
package com.jalralin.collagemaker.mvppresenter;

import android.graphics.Rect;

import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.baseutils.utils.ListUtils;
import com.jalralin.collagemaker.appdata.AppPreferences;
import com.jalralin.collagemaker.appdata.FrameLayoutUtils;
import com.jalralin.collagemaker.mvpbatchview.FreeBackgroundView;
import com.jalralin.collagemaker.photoproc.glitems.BatchPhotosManager;
import com.jalralin.collagemaker.photoproc.glitems.GlBorderItem;
import com.jalralin.collagemaker.photoproc.glitems.GlItem;
import com.jalralin.collagemaker.photoproc.glitems.GlItemManager;
import com.jalralin.collagemaker.photoproc.glitems.GlItemUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class BatchEditPresenter extends BaseBatchPresenter<FreeBackgroundView>
	implements BatchPhotosManager.SaveCallback {
    private static final String TAG = "BatchEditPresenter";

    @Override
    public final String getTag() {
        return TAG;
    }

    @Override
    public final boolean isCloseOnBack() {
        return false;
    }

    /**
     * Progress is multiplied by 40 before use; for example, 0.5 becomes 20. Every border item uses
     * layout ratio set 0 and the preview rectangle's size. A null list only refreshes the view.
     */
    public final void scaleBorder(float scaleProgress) {
        final Rect clipBorder = GlItemUtils.getPreviewRect(context);
        List<GlBorderItem> borderItems = GlItemManager.getInstance().getBorderItems();

        if (borderItems != null) {
            scaleProgress *= 40;
            for (GlBorderItem item: borderItems) {
                item.updateBorder(Arrays.asList(FrameLayoutUtils.ratios[0]),
                        scaleProgress, clipBorder.width(), clipBorder.height());
                item.refreshBorder();
            }
        }
        mView.refreshView();
    }

    @Override
    public final void setSaveEnabled(boolean enabled) {
        LogUtils.log(TAG, "onStartSavedPhotos-needSaved=" + enabled);
        mView.showMessage("0%");
    }

    @Override
    public final void onSaveError(String desc) {
        LogUtils.log(TAG, "onSavedPhotosError-description=" + desc);
    }

    /**
     * The view shows the percent, for example 45 as "45%". curPosition is only logged.
     */
    @Override
    public final void onSaveProgress(int curPosition, int percent) {
        LogUtils.log(TAG, "onSavedPhotosProgress-currentSavedPosition="
                + curPosition + ", progress=" + percent);
        mView.showMessage(percent + "%");
    }

    @Override
    public final void onSaveResult(int type, ArrayList<String> paths) {
        LogUtils.log(TAG, "onFinishSavedPhotos-result="
                + type + ", dstSavedPaths=" + paths);
        mView.hideLoading();
    }

    /**
     * Only the mode (2) and id ("Blur") change; color, blur level and URIs on the items stay as
     * they were.
     */
    public final void resetBackground() {
        final List<GlItem> imageItems = GlItemManager.getInstance().getImageItems();
        if (imageItems == null || imageItems.size() == 0) {
            LogUtils.log(TAG, "change background failed, items is null");
            return;
        }
        AppPreferences.setGlBackgroundMode(context, 2);
        AppPreferences.setGlBackgroundId(context, "Blur");

        for (GlItem item: imageItems) {
            item.setBgMode(2);
            item.updateBackground();
        }
        mView.refreshView();
    }

    /**
     * Rebuilt items take the background of the items they replace (the edit* fields) and their
     * filter. If no path was dropped, nothing is rebuilt.
     */
    public final void removeEmptyItems() {
        // prevSize is taken before removeInvalidItems, which may drop entries from this same list,
        // so the two sizes show whether anything was removed.
        final ArrayList<String> paths = GlItemUtils.getFilePaths();
        final int prevSize = paths.size();

        GlItemUtils.removeInvalidItems(context, paths);

        // If every file is gone, the view is told and nothing is rebuilt.
        if (paths.size() == 0) {
            mView.onAllPhotosRemoved();
            return;
        }

        // some photos were dropped: rebuild the items and reapply the saved background
        if (paths.size() < prevSize) {
            // The background snapshot and border item 0 must be captured before clear(), which
            // discards the current items.
            loadEditState();
            final GlBorderItem filtered = GlItemManager.getInstance().getBorderItem(0);
            BatchPhotosManager.getInstance().releaseBitmaps();

            GlItemManager.getInstance().clear();

            final Rect clipBorder = GlItemUtils.getPreviewRect(context);

            // The stored scale progress is treated as a percentage. For example, 50 becomes 0.5 ×
            // 40 = 20, the same value scaleBorder(0.5) passes.
            final float progress =
                    AppPreferences.getGlScaleProgress(context) / 100.0F * 40;

            BatchPhotosManager.getInstance().createImageItems(clipBorder, paths, progress);

            final List<GlItem> imageItems = GlItemManager.getInstance().getImageItems();
            if (imageItems != null && imageItems.size() > 0) {
                // Every rebuilt item gets the same snapshot and the filter type and adjuster of
                // the old first border item.
                for (GlItem item : imageItems) {
                    item.setBgMode(editMode);
                    item.setBgColor(editColor);
                    item.setBlurLevel(editBlurLevel);
                    item.setPatternUri(editPatternUri);
                    item.setCustomUri(editCustomUri);
                    item.setBgDrawable(editDrawable);
                    item.getBorderItem().setFilterType(filtered.getFilterType());
                    item.getBorderItem().setFilterAdjuster(filtered.getFilterAdjuster());
                    item.updateBackground();
                }
            }
            mView.onPhotosReloaded();
        }
    }

    /**
     * Copies image item 0's background into the edit* fields; without an item 0, the previous
     * edit* values stay.
     */
    public final void loadEditState() {
        final GlItem item = GlItemManager.getInstance().getImageItem(0);
        if (item != null) {
            editMode = item.getBgMode();
            editColor = item.getBgColor();
            editBlurLevel = item.getBlurLevel();
            editPatternUri = item.getPatternUri();
            editCustomUri = item.getCustomUri();
            editDrawable = item.getBgDrawable();
        }
    }
}
