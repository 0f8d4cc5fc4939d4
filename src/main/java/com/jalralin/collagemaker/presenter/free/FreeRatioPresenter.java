/*
 * Presenter of the ratio panel of the free-layout editor: a chosen ratio goes to the shared
 * FreeItemManager and the activity lays its items out again, and Back does not close the panel.
 */
package com.jalralin.collagemaker.presenter.free;

import com.jalralin.collagemaker.activity.ImageFreeActivity;
import com.jalralin.collagemaker.presenter.view.FreeRatioView;
import com.jalralin.collagemaker.photoproc.freeitem.FreeItemManager;

public final class FreeRatioPresenter extends ImageFreePresenter<FreeRatioView> {

    /**
     * Equals "FreeRatioPresenter" and is used as the presenter name.
     */
    private final String tag = getClass().getSimpleName();

    @Override
    public final String getTag() {
        return tag;
    }

    public FreeRatioPresenter(ImageFreeActivity activity) {
        super(activity);
    }

    @Override
    public final boolean isCloseOnBack() {
        return false;
    }

    /**
     * The Full flag (ratio 0) is set before the ratio value. The layout is refreshed afterwards
     * with false.
     */
    public final void setFreeRatio(float ratio) {
        FreeItemManager.getInstance().setFullRatio(ratio == 0.0F);
        FreeItemManager.getInstance().setRatio(ratio);
        // The refresh comes only after both the full flag and the ratio are set, so the new layout
        // reads the two together.
        mActivity.refreshLayout(false);
    }
}
