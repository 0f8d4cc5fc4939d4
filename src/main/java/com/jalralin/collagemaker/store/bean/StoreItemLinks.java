/*
 * Holds three public strings, value, label and key, with no behaviour.
 */
package com.jalralin.collagemaker.store.bean;

public final class StoreItemLinks {
    public String value;

    public String label;

    public String key;
}
