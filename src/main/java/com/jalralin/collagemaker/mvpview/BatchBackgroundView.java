/*
 * Extends BaseView with a single batch refresh for views driven by an ImageFreePresenter.
 */
package com.jalralin.collagemaker.mvpview;

import com.jalralin.collagemaker.presenter.free.ImageFreePresenter;

public interface BatchBackgroundView<P extends ImageFreePresenter> extends BaseView<P> {

    public void refreshBatch();
}
