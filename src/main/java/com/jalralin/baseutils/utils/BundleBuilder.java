/*
 * Wraps one Bundle; each put stores a value and returns the builder for chaining, and a repeated
 * key replaces the earlier value.
 */
package com.jalralin.baseutils.utils;

import android.os.Bundle;

/**
 * Builds fragment arguments in one expression.
 */
public final class BundleBuilder {
    private final Bundle bundle = new Bundle();

    public BundleBuilder put(String key, int value) {
        bundle.putInt(key, value);
        return this;
    }

    public BundleBuilder put(String key, boolean value) {
        bundle.putBoolean(key, value);
        return this;
    }

    public BundleBuilder put(String key, String value) {
        bundle.putString(key, value);
        return this;
    }

    public Bundle build() {
        // Returns the same Bundle each time, not a copy.
        return bundle;
    }
}
