/*
 * Stand-in for Google Play Billing Library 1.x (com.android.billingclient.api), kept under the
 * obfuscated names the app imports. Unserved here: it answers "not purchased" (no purchases, no
 * product details, a purchase flow that is not completed). Only a test may set a purchase, through
 * b_2.setOwnedPurchasesForTest / setNextPurchaseForTest.
 */
package com.android.billingclient.api;

import java.util.ArrayList;

/** BillingFlowParams. */
public final class e {
    private String sku;
    private String skuType;
    private ArrayList<String> oldSkus;

    /** newBuilder() */
    public static Builder h() {
        return new Builder();
    }

    public String getSku() {
        return sku;
    }

    public String getSkuType() {
        return skuType;
    }

    public ArrayList<String> getOldSkus() {
        return oldSkus;
    }

    public static final class Builder {
        private final e params = new e();

        /** setSku */
        public Builder a(String sku) {
            params.sku = sku;
            return this;
        }

        /** setType */
        public Builder b(String type) {
            params.skuType = type;
            return this;
        }

        /** setOldSkus */
        public Builder a(ArrayList<String> oldSkus) {
            params.oldSkus = oldSkus;
            return this;
        }

        /** build() */
        public e a() {
            return params;
        }
    }
}
