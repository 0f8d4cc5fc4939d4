/*
 * Drives the pro screen through one BillingManager: on creation it queries existing purchases,
 * only to store their state, and asks for the yearly subscription's price. startPurchase opens the
 * flow, and the flow's answer arrives in onPurchaseResult, which on success sets purchasing and
 * queries all purchases again. The query listener sees purchasing and, on the "inapp" answer,
 * reads BillingPrefs.isSubscribePro to choose between onConsumeSuccess and onConsumeFailed. The
 * flag is what tells that second query apart from the one made at creation.
 */
package com.jalralin.collagemaker.mvp.billingpresenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.billingclient.api.h;
import com.android.billingclient.api.i;
import com.android.billingclient.api.j;
import com.android.billingclient.api.l;
import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.collagemaker.mvp.base.BasePresenter;
import com.jalralin.collagemaker.store.billing.BillingManager;
import com.jalralin.collagemaker.store.billing.BillingPrefs;
import com.jalralin.collagemaker.store.billing.ProductTypes;
import com.jalralin.collagemaker.store.billing.PurchaseStateUpdater;
import com.jalralin.collagemaker.view.billing.BillingConsumeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter of the pro subscribe screens: shows the yearly price billing reports, runs the
 * purchase flow and, once billing confirms a pro purchase, stores it (PurchaseStateUpdater) and
 * tells the view onConsumeSuccess; a flow that ends without a purchase gives onConsumeFailed.
 */
public class ProPresenter extends BasePresenter<BillingConsumeView> {
    private static final String TAG = "ProPresenter";
    public static final String SKU_YEARLY = "photocollage.photoeditor.collagemaker.vip.yearly";

    private BillingManager billingManager;
    /**
     * True only between a successful flow answer and the next "inapp" query answer; while false,
     * query answers only update stored state.
     */
    private boolean purchasing;

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public boolean isCloseOnBack() {
        return true;
    }

    @Override
    public void onCreate(Intent intent, Bundle args, Bundle savedInstanceState) {
        super.onCreate(intent, args, savedInstanceState);
        billingManager = new BillingManager(context, new i() {
            @Override
            public void onPurchasesUpdated(int responseCode, List<h> purchases) {
                onPurchaseResult(responseCode, purchases);
            }
        }, false);
        billingManager.setListener(new BillingManager.PurchaseQueryListener() {
            @Override
            public void onQueryComplete(String type, int resultCode, List<h> purchases) {
                if (resultCode == 0 && purchases != null) {
                    // State is stored even when no purchase is pending, so the pro flag read below
                    // is current.
                    new PurchaseStateUpdater(context, type, purchases).run();
                }
                if (purchasing && "inapp".equals(type)) {
                    // The purchase flow's query is done (inapp answers last): tell the screen.
                    purchasing = false;
                    if (mView != null) {
                        // The outcome is judged on the stored pro flag, not on the flow's list, so
                        // a flow that bought something other than pro still ends in
                        // onConsumeFailed.
                        if (BillingPrefs.isSubscribePro(context)) {
                            mView.onConsumeSuccess();
                        } else {
                            mView.onConsumeFailed();
                        }
                    }
                }
            }
        });
        // purchasing is still false here, so this first query only refreshes stored state and
        // never calls the view.
        billingManager.queryPurchases();
        queryPrice();
    }

    private void queryPrice() {
        List<String> skus = new ArrayList<>();
        skus.add(SKU_YEARLY);
        // Only the yearly SKU is asked for, as a "subs" product; its price is cached in
        // BillingPrefs and shown through showMessage.
        billingManager.querySkuDetails("subs", skus, new l() {
            @Override
            public void onSkuDetailsResponse(int responseCode, List<j> details) {
                // A failed or null answer leaves both the cached price and the view untouched.
                if (responseCode != 0 || details == null) {
                    return;
                }
                for (j detail : details) {
                    if (SKU_YEARLY.equals(detail.a()) && detail.getPrice() != null) {
                        BillingPrefs.setPrice(context, SKU_YEARLY, detail.getPrice());
                        if (mView != null) {
                            mView.showMessage(detail.getPrice());
                        }
                    }
                }
            }
        });
    }

    /** Launches the Play purchase flow for {@code sku}. */
    public void startPurchase(Activity activity, String sku) {
        if (billingManager == null || activity == null) {
            return;
        }
        // The product type is looked up from the SKU, so the same method serves subscriptions and
        // one-time products.
        billingManager.launchPurchaseFlow(activity, sku, ProductTypes.getSkuType(sku));
    }

    private void onPurchaseResult(int responseCode, List<h> purchases) {
        LogUtils.log(TAG, "onPurchasesUpdated: " + responseCode);
        // A zero code with an empty or null list counts as a failure here, as does any non-zero
        // code.
        if (responseCode == 0 && purchases != null && !purchases.isEmpty()) {
            // Re-read every purchase so the stored state is complete, then report.
            purchasing = true;
            billingManager.queryPurchases();
        } else if (mView != null) {
            mView.onConsumeFailed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (billingManager != null) {
            billingManager.destroy();
            billingManager = null;
        }
    }
}
