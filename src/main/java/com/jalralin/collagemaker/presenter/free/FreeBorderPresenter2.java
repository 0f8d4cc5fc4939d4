package com.jalralin.collagemaker.presenter.free;

import com.jalralin.collagemaker.activity.ImageFreeActivity;
import com.jalralin.collagemaker.presenter.view.FreeBorderView;
import com.jalralin.collagemaker.photoproc.freeitem.FreeItemManager;

public final class FreeBorderPresenter2 extends ImageFreePresenter<FreeBorderView> {

    /**
     * Equals "FreeBorderPresenter2" and is used as the presenter name.
     */
    private final String tag = getClass().getSimpleName();

    @Override
    public final String getTag() {
        return tag;
    }

    public FreeBorderPresenter2(ImageFreeActivity activity) {
        super(activity);
    }

    @Override
    public final boolean isCloseOnBack() {
        return false;
    }

    /**
     * The zero-spacing flag is set before the spacing value. The layout is refreshed afterwards
     * with false.
     */
    public final void setFreeSpacing(float spacing) {
        FreeItemManager.getInstance().setSpacingZero(spacing == 0.0F);
        FreeItemManager.getInstance().setSpacing(spacing);
        mActivity.refreshLayout(false);
    }
}
