package com.jalralin.collagemaker.mvp.freeview;

import com.jalralin.collagemaker.mvpview.BatchBackgroundView;

/**
 * The free-style background list as FreeBackgroundPresenter drives it.
 */
public interface BackgroundView extends BatchBackgroundView {
}
