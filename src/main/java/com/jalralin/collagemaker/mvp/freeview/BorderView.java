package com.jalralin.collagemaker.mvp.freeview;

import com.jalralin.collagemaker.mvpview.BatchBackgroundView;

/**
 * The free-style border page as FreeBorderPresenter drives it.
 */
public interface BorderView extends BatchBackgroundView {
    /**
     * The photos' borders changed: redraw the canvas.
     */
    void refreshView();
}
