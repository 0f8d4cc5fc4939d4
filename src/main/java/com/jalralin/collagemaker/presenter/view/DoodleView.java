package com.jalralin.collagemaker.presenter.view;

/**
 * The doodle panel as ImageDoodlePresenter drives it (it needs no callbacks). Not the drawing
 * View photoproc.graphicsitems.DoodleView.
 */
public interface DoodleView {
}
