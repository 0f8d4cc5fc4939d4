package com.jalralin.collagemaker.store.bean;

import java.util.List;

/**
 * A header banner, its StoreStickerItem list, a sticker footer and columnCount.
 */
public final class StoreCollection {
    public StoreBannerItem headerItem;
    public List<StoreStickerItem> items;
    public StoreStickerItem footerItem;
    public int columnCount;
}
