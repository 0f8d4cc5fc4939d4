/*
 * Both setters clamp the value to 0..1, write it to the grid container and refresh the shared
 * graphics helper so the cells are laid out again; without a grid nothing happens.
 */
package com.jalralin.collagemaker.presenter.imageedit;

import com.jalralin.collagemaker.mvp.base.BasePresenter;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicsItemHelper;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicsItemHelper2;
import com.jalralin.collagemaker.photoproc.graphicsitems.GridContainerItem;
import com.jalralin.collagemaker.presenter.view.BorderView;

/**
 * Border and spacing of the collage: sets them on the collage, which lays its cells out again.
 */
public class BorderPresenter extends BasePresenter<BorderView> {
    private static final String TAG = "BorderPresenter";

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public boolean isCloseOnBack() {
        return true;
    }

    /** Outer border, 0..1 of the largest border. */
    public void setBorderWidth(float border) {
        GridContainerItem grid = GraphicsItemHelper2.getGridContainerItem();
        if (grid != null) {
            // E.g. 1.4 becomes 1 and -0.2 becomes 0.
            grid.setBorder(Math.max(0f, Math.min(1f, border)));
            GraphicsItemHelper.getInstance().refresh();
        }
    }

    /** Spacing ratio of fixed-space templates: 1 = no gap, lower = wider gaps. */
    public void setSpaceWidth(float spaceRatio) {
        GridContainerItem grid = GraphicsItemHelper2.getGridContainerItem();
        if (grid != null) {
            grid.setSpace(Math.max(0f, Math.min(1f, spaceRatio)));
            GraphicsItemHelper.getInstance().refresh();
        }
    }

    /**
     * Spacing from a seek bar: the gap is progress * divisor / 100 in units of 1/divisor of the
     * largest gap (progress 0..100 covers none to the largest).
     */
    public void setSpaceByDivisor(int progress, float divisor) {
        // The divisor cancels out and the ratio is 1 - progress/100, e.g. progress 25 gives a gap
        // of 0.25*divisor and ratio 0.75, and progress 100 gives 0, the widest gap.
        float gap = progress * divisor / 100f;
        setSpaceWidth(1f - gap / divisor);
    }
}
