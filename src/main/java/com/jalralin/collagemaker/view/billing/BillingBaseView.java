/*
 * Base view for billing screens; it can start an activity by class.
 */
package com.jalralin.collagemaker.view.billing;

import com.jalralin.collagemaker.mvp.base.MvpPresenter;

public interface BillingBaseView<P extends MvpPresenter> {
    void startActivityFor(Class<?> cls);
}
