package com.jalralin.collagemaker.mvp.common;

/**
 * Marker type of a screen contract; BatchCommonView extends it.
 */
public interface CommonView {
}
