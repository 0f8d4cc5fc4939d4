/*
 * Carries one purchase request so BillingManager can run it at once or queue it until a connection
 * is ready. run builds the flow params from sku, skuType and oldSkus and passes them with the
 * activity to the manager's billing client.
 */
package com.jalralin.collagemaker.store.billing;

import android.app.Activity;

import com.android.billingclient.api.e;
import com.jalralin.baseutils.utils.LogUtils;

import java.util.ArrayList;

final class PurchaseFlowRunnable implements Runnable {
    final BillingManager billingManager;
    /**
     * Always null here, so the log line always reports false for replacing an old SKU.
     */
    final ArrayList oldSkus;
    final String sku;
    final String skuType;
    final Activity activity;

    PurchaseFlowRunnable(BillingManager billingManager, String sku, String skuType, Activity activity) {
        this.billingManager = billingManager;
        this.oldSkus = null;
        this.sku = sku;
        this.skuType = skuType;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Launch the billing flow
        LogUtils.log("BillingManager",
                "Launching in-app purchase flow. Replace old SKU? " + (this.oldSkus != null));
        e purchaseParams = e.h()
                .a(this.sku)
                .b(this.skuType)
                .a(this.oldSkus).a();
        this.billingManager.billingClient.a(this.activity, purchaseParams);
    }
}
