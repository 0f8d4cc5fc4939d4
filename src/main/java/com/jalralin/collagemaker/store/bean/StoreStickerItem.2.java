package com.jalralin.collagemaker.store.bean;

/**
 * Sticker item type used as the footer of a StoreCollection.
 */
public final class StoreStickerItem extends StoreItem {
    public int styleType;
    public int sampleCount;
    public String previewPath;
}
