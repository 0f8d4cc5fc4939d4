/*
 * Immutable data for one filter-list row: name, label, type, a c_2 object, and an optional store
 * pack with a pay flag. FilterCatalog.getFilterItems builds these, passing a null storeItem for
 * built-in looks.
 */
package com.jalralin.collagemaker.filter.bean;

import com.jalralin.collagemaker.store.bean.StoreItem;

import jp.co.cyberagent.android.gpuimage.a.c_2;

/**
 * One row of a filter list: a look (built-in colour matrix or a downloaded lookup image) with its
 * settings object. Built-in looks have no store item; downloaded ones carry the store pack they
 * come from.
 */
public final class FilterItem {
    private final String name;
    private final String displayName;
    private final byte filterType;
    private final c_2 filterAdjuster;
    private final StoreItem storeItem;
    private final boolean payItem;

    public FilterItem(String name, String displayName, byte filterType, c_2 filterAdjuster,
                      StoreItem storeItem, boolean payItem) {
        this.name = name;
        this.displayName = displayName;
        this.filterType = filterType;
        // A null c_2 is replaced by a new one, so getFilterAdjuster never returns null.
        this.filterAdjuster = filterAdjuster != null ? filterAdjuster : new c_2();
        this.storeItem = storeItem;
        this.payItem = payItem;
    }

    /** Unique name of the look, also the key of its unlock preference for store looks. */
    public String getName() {
        return name;
    }

    /** The label shown under the thumbnail. */
    public String getDisplayName() {
        return displayName;
    }

    public byte getFilterType() {
        return filterType;
    }

    /** The look's own settings; panels clone it before editing. */
    public c_2 getFilterAdjuster() {
        // Returns the shared instance, not a copy, so editing it changes the look for every holder
        // of this item.
        return filterAdjuster;
    }

    /** True for a store look that must be bought or unlocked before it can be saved. */
    public boolean isPayItem() {
        return payItem;
    }

    public StoreItem getStoreItem() {
        return storeItem;
    }

    /** The key a store download of this look is reported under: its store package name. */
    public String getDownloadKey() {
        // Falls back to the item name when there is no store pack, so built-in looks report their
        // own name.
        return storeItem != null ? storeItem.packageName : name;
    }
}
