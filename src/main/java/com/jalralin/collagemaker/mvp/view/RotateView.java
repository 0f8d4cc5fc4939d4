/*
 * Two independent switches; each zoom button's state is set on its own.
 */
package com.jalralin.collagemaker.mvp.view;

/**
 * The rotate/zoom panel: the presenter greys the zoom buttons out at the zoom limits.
 */
public interface RotateView {
    void setZoomInEnabled(boolean enabled);

    void setZoomOutEnabled(boolean enabled);
}
