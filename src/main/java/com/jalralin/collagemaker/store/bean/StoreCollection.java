package com.jalralin.collagemaker.store.bean;

import java.util.List;

/**
 * A header banner, its StoreItem2 list, a sticker footer and columnCount.
 */
public final class StoreCollection {
    public StoreBannerItem headerItem;
    public List<StoreItem2> items;
    public StoreStickerItem footerItem;
    public int columnCount;
}
