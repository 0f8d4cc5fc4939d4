package com.jalralin.collagemaker.mvpbatchview;

import com.jalralin.collagemaker.mvppresenter.BatchEditPresenter;
import com.jalralin.collagemaker.mvpview.BaseBatchView;

/**
 * View contract for the free-layout background panel, bound to BatchEditPresenter.
 */
public interface FreeBackgroundView extends BaseBatchView<BatchEditPresenter>
{
    void applyWhiteBackground();

    void refreshPanel();
}
