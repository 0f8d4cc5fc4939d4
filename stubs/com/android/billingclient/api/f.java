/*
 * Stand-in for Google Play Billing Library 1.x (com.android.billingclient.api), kept under the
 * obfuscated names the app imports. Unserved here: it answers "not purchased" (no purchases, no
 * product details, a purchase flow that is not completed). Only a test may set a purchase, through
 * b_2.setOwnedPurchasesForTest / setNextPurchaseForTest.
 */
package com.android.billingclient.api;

/** ConsumeResponseListener. */
public interface f {
    void onConsumeResponse(int responseCode, String purchaseToken);
}
