/*
 * applyContainerRect turns a fitted rect into a width/height ratio on the grid container and
 * refreshes. revertRatio writes back the position mode and the stored ratio, then reshapes the
 * collage either through a rect refitted to the container view or straight from the ratio.
 */
package com.jalralin.collagemaker.presenter.imageedit;

import android.graphics.Rect;
import android.view.View;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.collagemaker.appdata.AppPreferences;
import com.jalralin.collagemaker.mvp.base.BasePresenter;
import com.jalralin.collagemaker.mvp.view.RatioView;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicsItemHelper;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicsItemHelper2;
import com.jalralin.collagemaker.photoproc.graphicsitems.GridContainerItem;
import com.jalralin.collagemaker.share.ViewUtils;

/**
 * The canvas ratio of the collage: the collage takes the shape of the fitted rect the panel
 * computes; Cancel puts back the ratio and photo position mode of the panel's start.
 */
public class RatioPresenter extends BasePresenter<RatioView> {
    private static final String TAG = "RatioPresenter";

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public boolean isCloseOnBack() {
        return true;
    }

    /** Gives the collage the aspect of this rect (the chosen ratio fitted in the preview). */
    public void applyContainerRect(Rect rect) {
        GridContainerItem grid = GraphicsItemHelper2.getGridContainerItem();
        if (grid == null || rect == null || rect.isEmpty()) {
            return;
        }
        // E.g. a 1080x1350 rect gives 0.8; an empty rect returns above, so the height is never 0
        // here.
        grid.setRatio(rect.width() / (float) rect.height());
        GraphicsItemHelper.getInstance().refresh();
        LogUtils.log(TAG, "container rect " + rect);
    }

    public void revertRatio(int positionMode, float ratio, View containerView) {
        AppPreferences.setImagePositionMode(context, positionMode);
        GraphicsItemHelper2.setRatio(context, ratio, GraphicsItemHelper2.isSingleMode());
        // The rect is refitted inside the view with a 30 dp margin; without a view, or with a
        // ratio of 0 or less, the grid gets the ratio as it is.
        if (containerView != null && ratio > 0) {
            applyContainerRect(ViewUtils.calculateRatioRect(containerView, ratio,
                    DimensionUtils.dpToPx(context, 30.0F)));
        } else {
            GridContainerItem grid = GraphicsItemHelper2.getGridContainerItem();
            if (grid != null) {
                grid.setRatio(ratio);
            }
            GraphicsItemHelper.getInstance().refresh();
        }
    }
}
