/*
 * getPhotoCount and getSelectedLayout read the photo count and the layout stored for it.
 * applyLayout looks up the layout's cell points for that count; only when they exist does it store
 * the choice, give the cells to the grid container and refresh. Each count keeps its own layout
 * choice.
 */
package com.jalralin.collagemaker.presenter.imageedit;

import android.graphics.PointF;

import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.collagemaker.appdata.AppPreferences;
import com.jalralin.collagemaker.appdata.FrameLayoutUtils;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicsItemHelper;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicsItemHelper2;
import com.jalralin.collagemaker.photoproc.graphicsitems.GridContainerItem;
import com.jalralin.collagemaker.mvp.base.BasePresenter;

/**
 * The collage panel (layout, border, background tabs) and its layout list: lays the same photos
 * out in another layout of their count and keeps the choice for that count.
 */
public class ImageCollagePresenter extends BasePresenter<Object> {
    private static final String TAG = "ImageCollagePresenter";

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public boolean isCloseOnBack() {
        return true;
    }

    /** The photo count of the collage. */
    public int getPhotoCount() {
        // The count is whatever GraphicsItemHelper2.getTemplateId returns.
        return GraphicsItemHelper2.getTemplateId();
    }

    /** The layout in use for the current photo count. */
    public int getSelectedLayout() {
        return AppPreferences.getTemplateDrawableId(context, getPhotoCount());
    }

    /**
     * Lays the collage's photos out in layout templateId of their count and stores it as the
     * count's layout. False when there is no collage or the layout has no cells.
     */
    public boolean applyLayout(int templateId) {
        GridContainerItem grid = GraphicsItemHelper2.getGridContainerItem();
        int count = getPhotoCount();
        // A count of 0 or less has no layouts, so the method stops before the lookup.
        if (grid == null || count <= 0) {
            return false;
        }
        PointF[][] cells = FrameLayoutUtils.getLayoutPoints(count, templateId);
        if (cells == null || cells.length == 0) {
            LogUtils.log(TAG, "no layout " + templateId + " for " + count + " photos");
            return false;
        }
        // Stored only after the lookup succeeded, so a missing layout leaves the previous choice;
        // e.g. layout 3 for 4 photos stores 3 under count 4.
        AppPreferences.setTemplateDrawableId(context, count, templateId);
        grid.setCells(cells);
        GraphicsItemHelper.getInstance().refresh();
        LogUtils.log(TAG, "layout " + templateId + " applied to " + count + " photos");
        return true;
    }
}
