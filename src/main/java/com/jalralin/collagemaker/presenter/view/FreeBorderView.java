package com.jalralin.collagemaker.presenter.view;

import com.jalralin.collagemaker.mvpview.BatchBackgroundView;

/**
 * The free-style ratio page as FreeBorderPresenter2 drives it; the presenter changes the canvas
 * through the activity, so the page adds nothing to the base view.
 */
public interface FreeBorderView extends BatchBackgroundView {
}
