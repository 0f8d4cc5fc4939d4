/*
 * Keys a purchase by its a() value, for Guava's uniqueIndex in PurchaseStateUpdater.
 */
package com.jalralin.collagemaker.store.billing;

import com.android.billingclient.api.h;

final class SkuKeyFunction implements com.google.common.base.Function<h, String> {
    SkuKeyFunction() {
    }

    @Override
    public final String apply(h input) {
        return input.a();
    }
}
