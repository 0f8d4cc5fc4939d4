/*
 * Stand-in for Google Play Billing Library 1.x (com.android.billingclient.api), kept under the
 * obfuscated names the app imports. Unserved here: it answers "not purchased" (no purchases, no
 * product details, a purchase flow that is not completed). Only a test may set a purchase, through
 * b_2.setOwnedPurchasesForTest / setNextPurchaseForTest.
 */
package com.android.billingclient.api;

/** SkuDetails. */
public final class j {
    private final String sku;
    private final String price;

    /**
     * Takes sku and price directly; the library's SkuDetails parses them from a JSON string.
     */
    public j(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    /** getSku() */
    public String a() {
        return sku;
    }

    /** The formatted price, e.g. "$7.99". */
    public String getPrice() {
        return price;
    }
}
