/*
 * Stand-in for Google Play Billing Library 1.x (com.android.billingclient.api), kept under the
 * obfuscated names the app imports. Unserved here: it answers "not purchased" (no purchases, no
 * product details, a purchase flow that is not completed). Only a test may set a purchase, through
 * b_2.setOwnedPurchasesForTest / setNextPurchaseForTest.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** BillingClient. */
public abstract class b_2 {
    /** Response codes of BillingClient.BillingResponse. */
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int BILLING_UNAVAILABLE = 3;
    public static final int ITEM_ALREADY_OWNED = 7;

    // Purchases a test declared as owned, per sku type ("subs" / "inapp").
    private static final Map<String, List<h>> testOwned = new HashMap<>();
    // A purchase a test declared to complete the next purchase flow of its sku.
    private static h testNextPurchase;
    private static String testNextPurchaseType;

    /** For tests only: the purchases queryPurchases(skuType) answers. */
    public static synchronized void setOwnedPurchasesForTest(String skuType, List<h> purchases) {
        if (purchases == null) {
            testOwned.remove(skuType);
        } else {
            testOwned.put(skuType, new ArrayList<>(purchases));
        }
    }

    /** For tests only: the next purchase flow for purchase.a() completes with this purchase. */
    public static synchronized void setNextPurchaseForTest(String skuType, h purchase) {
        testNextPurchase = purchase;
        testNextPurchaseType = skuType;
    }

    /** For tests only: forget every purchase a test set. */
    public static synchronized void resetForTest() {
        testOwned.clear();
        testNextPurchase = null;
        testNextPurchaseType = null;
    }

    /** newBuilder(context) */
    public static Builder a(Context context) {
        return new Builder(context);
    }

    /** isReady() */
    public abstract boolean a();

    /** endConnection() */
    public abstract void b();

    /** isFeatureSupported(feature) */
    public abstract int a(String feature);

    /** queryPurchases(skuType) */
    public abstract h.a_2 b(String skuType);

    /** launchBillingFlow(activity, params) */
    public abstract int a(Activity activity, e params);

    /** querySkuDetailsAsync(params, listener) */
    public abstract void a(k params, l listener);

    /** consumeAsync(purchaseToken, listener) */
    public abstract void a(String purchaseToken, f listener);

    /** startConnection(listener) */
    public abstract void a(d listener);

    public static final class Builder {
        private final Context context;
        private i listener;

        Builder(Context context) {
            this.context = context;
        }

        /** setListener(PurchasesUpdatedListener) */
        public Builder a(i listener) {
            this.listener = listener;
            return this;
        }

        /** build() */
        public b_2 a() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new LocalClient(listener);
        }
    }

    /** The client: no store is reachable, so nothing is ever bought unless a test says so. */
    private static final class LocalClient extends b_2 {
        private final i purchasesListener;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private boolean ready;

        LocalClient(i listener) {
            this.purchasesListener = listener;
        }

        @Override
        public boolean a() {
            return ready;
        }

        @Override
        public void b() {
            ready = false;
        }

        @Override
        public int a(String feature) {
            // A fixed answer: subscriptions are supported and every other feature gives
            // BILLING_UNAVAILABLE, whereas the library's answer depends on the Play Store on the
            // device.
            return "subscriptions".equals(feature) ? OK : BILLING_UNAVAILABLE;
        }

        @Override
        public h.a_2 b(String skuType) {
            synchronized (b_2.class) {
                List<h> owned = testOwned.get(skuType);
                return new h.a_2(OK, owned == null ? new ArrayList<h>() : new ArrayList<>(owned));
            }
        }

        @Override
        public int a(Activity activity, e params) {
            final h purchase;
            synchronized (b_2.class) {
                if (testNextPurchase != null && testNextPurchase.a().equals(params.getSku())) {
                    purchase = testNextPurchase;
                    List<h> owned = testOwned.get(testNextPurchaseType);
                    if (owned == null) {
                        owned = new ArrayList<>();
                        testOwned.put(testNextPurchaseType, owned);
                    }
                    owned.add(purchase);
                    testNextPurchase = null;
                    testNextPurchaseType = null;
                } else {
                    purchase = null;
                }
            }
            final int code = purchase != null ? OK : BILLING_UNAVAILABLE;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    purchasesListener.onPurchasesUpdated(code,
                            purchase != null ? Collections.singletonList(purchase) : null);
                }
            });
            return code;
        }

        @Override
        public void a(k params, final l listener) {
            // No product details can be had: an OK answer with an empty list.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSkuDetailsResponse(OK, new ArrayList<j>());
                }
            });
        }

        @Override
        public void a(final String purchaseToken, final f listener) {
            boolean found = false;
            synchronized (b_2.class) {
                for (List<h> owned : testOwned.values()) {
                    for (int n = 0; n < owned.size(); n++) {
                        if (owned.get(n).getPurchaseToken().equals(purchaseToken)) {
                            owned.remove(n);
                            found = true;
                            break;
                        }
                    }
                }
            }
            final int code = found ? OK : 8; // ITEM_NOT_OWNED
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onConsumeResponse(code, purchaseToken);
                }
            });
        }

        @Override
        public void a(d listener) {
            // Marks the client ready and calls back synchronously with OK, whereas the library
            // binds to the Play service and reports setup asynchronously.
            ready = true;
            listener.a(OK);
        }
    }
}
