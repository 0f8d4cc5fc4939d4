/*
 * Lists what every presenter's view must offer: busy and loading flags, and opening, closing and
 * checking pages identified by class with optional bundle arguments.
 */
package com.jalralin.collagemaker.mvpview;

import android.os.Bundle;

import com.jalralin.collagemaker.mvp.base.BasePresenter;

public interface BaseView<P extends BasePresenter> {
    void setBusy(boolean busy);

    void setLoading(boolean loading);

    void openPage(Class<?> klass, Bundle args, boolean animation, boolean isOpen);

    void closePage(Class<?> klass);

    boolean isPageOpen(Class<?> clazz);
}
