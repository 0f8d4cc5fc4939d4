package com.jalralin.collagemaker.mvp.presenter;

import com.jalralin.collagemaker.mvp.base.BasePresenter;

/**
 * The presenter type a batch edit screen contract (BatchEditView) is bound to.
 */
public abstract class BaseEditPresenter<V> extends BasePresenter<V> {
}
