package com.jalralin.collagemaker.store.billing;

import com.android.billingclient.api.h;

final class SkuKeyFunction implements com.google.a.a.b_2 {
    SkuKeyFunction() {
    }

    @Override
    public final Object a(Object input) {
        return ((h) input).a();
    }
}
