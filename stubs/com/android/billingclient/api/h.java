/*
 * Stand-in for Google Play Billing Library 1.x (com.android.billingclient.api), kept under the
 * obfuscated names the app imports. Unserved here: it answers "not purchased" (no purchases, no
 * product details, a purchase flow that is not completed). Only a test may set a purchase, through
 * b_2.setOwnedPurchasesForTest / setNextPurchaseForTest.
 */
package com.android.billingclient.api;

import java.util.List;

/** Purchase. */
public final class h {
    private final String sku;
    private final String purchaseToken;

    /**
     * Takes the sku and token as given, whereas the library's Purchase is built from the purchase
     * JSON and its signature.
     */
    public h(String sku, String purchaseToken) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
    }

    /** getSku() */
    public String a() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /** Purchase.PurchasesResult. */
    public static final class a_2 {
        private final int responseCode;
        private final List<h> purchases;

        public a_2(int responseCode, List<h> purchases) {
            this.responseCode = responseCode;
            this.purchases = purchases;
        }

        /** getResponseCode() */
        public int a() {
            return responseCode;
        }

        /** getPurchasesList() */
        public List<h> b() {
            return purchases;
        }
    }
}
