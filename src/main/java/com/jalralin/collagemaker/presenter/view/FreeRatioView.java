package com.jalralin.collagemaker.presenter.view;

import com.jalralin.collagemaker.mvpview.BatchBackgroundView;

/**
 * The free-style ratio page as FreeRatioPresenter drives it; the presenter changes the canvas
 * through the activity, so the page adds nothing to the base view.
 */
public interface FreeRatioView extends BatchBackgroundView {
}
