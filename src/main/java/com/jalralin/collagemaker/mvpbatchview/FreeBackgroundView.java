package com.jalralin.collagemaker.mvpbatchview;

import com.jalralin.collagemaker.mvppresenter.BatchEditPresenter;
import com.jalralin.collagemaker.mvpview.BaseBatchView;

/**
 * View contract of the batch editor screen, bound to BatchEditPresenter.
 */
public interface FreeBackgroundView extends BaseBatchView<BatchEditPresenter>
{
    /**
     * Every photo of the batch is gone (deleted from storage meanwhile).
     */
    void onAllPhotosRemoved();

    /**
     * The photo list was loaded again after some photos went missing.
     */
    void onPhotosReloaded();
}
