package com.jalralin.collagemaker.mvp.view;

/**
 * The canvas-ratio panel as RatioPresenter sees it. The presenter changes the collage model
 * directly and calls nothing back on the panel.
 */
public interface RatioView {
}
