package com.jalralin.collagemaker.presenter.view;

/**
 * A border panel (grid BorderFragment, free FreeBorderFragment) as its presenter sees it. The
 * presenters drive the collage model directly and call nothing back on the panel.
 */
public interface BorderView {
}
