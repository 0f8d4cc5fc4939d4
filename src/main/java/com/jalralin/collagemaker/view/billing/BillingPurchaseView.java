/*
 * Billing view for the purchase screen: toggles loading, shows the purchase list, and reports a
 * result with a success flag and message.
 */
package com.jalralin.collagemaker.view.billing;

import com.android.billingclient.api.h;
import com.jalralin.collagemaker.mvp.billingpresenter.BillingPurchasePresenter;

import java.util.List;

public interface BillingPurchaseView extends BillingBaseView<BillingPurchasePresenter> {
    void showLoading(boolean isLoading);

    void showPurchases(List<h> purchases);

    void showResult(boolean isSuccess, String message);

}
