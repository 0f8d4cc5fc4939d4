/*
 * Store item used as a banner; it adds no fields or behaviour to StoreItem.
 */
package com.jalralin.collagemaker.store.bean;

public final class StoreBannerItem extends StoreItem {
}
