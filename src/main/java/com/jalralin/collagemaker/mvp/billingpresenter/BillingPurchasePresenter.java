/*
 * Builds a BillingManager when the screen is created and starts a purchase query at once; each
 * query answer, per product type, is stored through PurchaseStateUpdater and appended to the
 * shared purchases list. The view is refreshed only when the "inapp" answer comes in, and then
 * shows whatever earlier answers have added. A successful purchase update or consume restarts the
 * query, and loadPurchases empties the list first so answers never pile up across reloads. After
 * onDestroy the manager is null and every public call does nothing.
 */
package com.jalralin.collagemaker.mvp.billingpresenter;

import android.content.Intent;
import android.os.Bundle;

import com.android.billingclient.api.f;
import com.android.billingclient.api.h;
import com.android.billingclient.api.i;
import com.jalralin.collagemaker.mvp.base.BasePresenter;
import com.jalralin.collagemaker.store.billing.BillingManager;
import com.jalralin.collagemaker.store.billing.PurchaseStateUpdater;
import com.jalralin.collagemaker.view.billing.BillingPurchaseView;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter of a purchases screen: lists what billing reports as bought ("subs" and "inapp"),
 * stores that state, and consumes a purchase on request.
 */
public class BillingPurchasePresenter extends BasePresenter<BillingPurchaseView> {
    private static final String TAG = "BillingPurchasePresenter";

    private BillingManager billingManager;
    /**
     * Filled by query answers and emptied by loadPurchases, so it holds the answers of the current
     * reload only.
     */
    private final List<h> purchases = new ArrayList<>();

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
            public void onPurchasesUpdated(int responseCode, List<h> list) {
                // Only response code 0 is treated as success; any other code leaves the shown list
                // as it is.
                if (responseCode == 0) {
                    loadPurchases();
                }
            }
        }, false);
        billingManager.setListener(new BillingManager.PurchaseQueryListener() {
            @Override
            public void onQueryComplete(String type, int resultCode, List<h> list) {
                // A failed or null answer neither stores state nor reaches the view, so the
                // loading indicator stays on if the "inapp" answer fails.
                if (resultCode != 0 || list == null) {
                    return;
                }
                new PurchaseStateUpdater(context, type, list).run();
                purchases.addAll(list);
                if ("inapp".equals(type) && mView != null) {
                    mView.showLoading(false);
                    // A copy is handed over so that the next clear in loadPurchases does not empty
                    // the view's list.
                    mView.showPurchases(new ArrayList<>(purchases));
                }
            }
        });
        loadPurchases();
    }

    /** Re-reads the purchases; the view shows loading until they are in. */
    public void loadPurchases() {
        if (billingManager == null) {
            return;
        }
        purchases.clear();
        if (mView != null) {
            mView.showLoading(true);
        }
        // Results come back through the query listener set in onCreate, one call per product type.
        billingManager.queryPurchases();
    }

    /** Consumes the purchase; the view gets the result. */
    public void consume(final h purchase) {
        if (billingManager == null || purchase == null) {
            return;
        }
        billingManager.consumePurchase(purchase.getPurchaseToken(), new f() {
            @Override
            public void onConsumeResponse(int responseCode, String purchaseToken) {
                if (mView != null) {
                    mView.showResult(responseCode == 0, purchase.a());
                }
                if (responseCode == 0) {
                    // Reloading after a successful consume lets the list show what billing now
                    // reports.
                    loadPurchases();
                }
            }
        });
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
