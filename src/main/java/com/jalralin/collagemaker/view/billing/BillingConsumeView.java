/*
 * Billing view for consuming purchases: shows a message and reports whether consuming succeeded or
 * failed.
 */
package com.jalralin.collagemaker.view.billing;

import com.jalralin.collagemaker.mvp.billingpresenter.ProPresenter;

public interface BillingConsumeView extends BillingBaseView<ProPresenter> {
    void showMessage(String message);

    void onConsumeSuccess();

    void onConsumeFailed();
}
