package com.jalralin.collagemaker.mvp.view;

/**
 * The shape-frame panel as FramePresenter sees it. The presenter changes the collage model
 * directly and calls nothing back on the panel.
 */
public interface FrameView {
}
