/*
 * Stand-in for Google Play Billing Library 1.x (com.android.billingclient.api), kept under the
 * obfuscated names the app imports. Unserved here: it answers "not purchased" (no purchases, no
 * product details, a purchase flow that is not completed). Only a test may set a purchase, through
 * b_2.setOwnedPurchasesForTest / setNextPurchaseForTest.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/** SkuDetailsParams. */
public final class k {
    private List<String> skus = new ArrayList<>();
    private String skuType;

    /** newBuilder() */
    public static Builder c() {
        return new Builder();
    }

    public List<String> getSkus() {
        return skus;
    }

    public String getSkuType() {
        return skuType;
    }

    public static final class Builder {
        private final k params = new k();

        /** setSkusList */
        public Builder a(List<String> skus) {
            params.skus = new ArrayList<>(skus);
            return this;
        }

        /** setType */
        public Builder a(String type) {
            params.skuType = type;
            return this;
        }

        /** build() */
        public k a() {
            return params;
        }
    }
}
