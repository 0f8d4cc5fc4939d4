/*
 * Turns the purchase list of one query type into stored flags in BillingPrefs, so the rest of the
 * app reads entitlement from preferences. A "subs" list rewrites the monthly, yearly and permanent
 * flags and recomputes SubscribePro from them. An "inapp" list sets ad removal and can only turn
 * the permanent flag and SubscribePro on. Since a subs result can switch SubscribePro off,
 * applying the inapp result after it, the order queryPurchases reports them in, keeps a bought
 * permanent product counted.
 */
package com.jalralin.collagemaker.store.billing;

import android.content.Context;

import com.android.billingclient.api.h;
import com.jalralin.baseutils.utils.LogUtils;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

public final class PurchaseStateUpdater implements Runnable {
    private Context context;
    private String type;
    private List<h> purchases;

    public PurchaseStateUpdater(Context context, String t, List<h> purchases) {
        this.context = context;
        this.type = t;
        this.purchases = purchases;
    }

    @Override
    public final void run() {
        // A null list changes nothing. An empty list still clears flags, since every lookup
        // misses.
        if (purchases != null) {
            // uniqueIndex throws IllegalArgumentException if two purchases share a SkuKeyFunction
            // key, and then no flag is written.
            Map<String, h> purchaseMap = Maps.uniqueIndex(purchases, new SkuKeyFunction());
            // Any type other than "subs" or "inapp" writes nothing but is still logged.
            if (type.equals("subs")) {
                boolean subscribePermanent = purchaseMap.get("photocollage.photoeditor.collagemaker.vip.permanent") != null;
                boolean subscribeMonthly = purchaseMap.get("photocollage.photoeditor.collagemaker.vip.monthly") != null;
                boolean subscribeYearly = purchaseMap.get("photocollage.photoeditor.collagemaker.vip.yearly") != null;
                BillingPrefs.getPrefs(this.context).edit().putBoolean("photocollage.photoeditor.collagemaker.vip.permanent", subscribePermanent)
                        .putBoolean("photocollage.photoeditor.collagemaker.vip.monthly", subscribeMonthly)
                        .putBoolean("photocollage.photoeditor.collagemaker.vip.yearly", subscribeYearly)
                        .putBoolean("SubscribePro", (subscribePermanent || subscribeMonthly || subscribeYearly))
                        .apply();
            } else if (type.equals("inapp")) {
                // Written true or false on every inapp result, so a missing removeads purchase
                // clears an earlier true.
                BillingPrefs.setRemoveAds(this.context, purchaseMap.get("photocollage.photoeditor.collagemaker.removeads") != null);
                // The lifetime pro product is an "inapp" product (ProductTypes), so it is found here.
                if (purchaseMap.get("photocollage.photoeditor.collagemaker.vip.permanent") != null) {
                    BillingPrefs.getPrefs(this.context).edit().putBoolean("photocollage.photoeditor.collagemaker.vip.permanent", true)
                            .putBoolean("SubscribePro", true).apply();
                }
            }

            LogUtils.log(PurchaseStateUpdater.this.getClass().getSimpleName(),
                    "isBuySubsPermanent=" + BillingPrefs.getPrefs(this.context).
                            getBoolean("photocollage.photoeditor.collagemaker.vip.permanent", false) +
                            "\n"
                            + ", isBuySubscribeMonth=" + BillingPrefs.getPrefs(this.context).
                            getBoolean("photocollage.photoeditor.collagemaker.vip.monthly", false) +
                            "\n"
                            + ", isBuySubscribeYear=" + BillingPrefs.getPrefs(this.context).
                            getBoolean("photocollage.photoeditor.collagemaker.vip.yearly", false) +
                            "\n"
                            + ", BuyInAppRemoveAds=" + BillingPrefs.isRemoveAds(this.context));
        }
    }
}
