/*
 * Mutable holder with two roles. The catalog fills the public fields for list cells, while the
 * two-argument constructor builds a pattern entry with only a uri and a width. BackgroundLookup
 * matches pattern entries by uri.
 */
package com.jalralin.collagemaker.model.background;

import android.net.Uri;

import com.jalralin.collagemaker.store.bean.StoreItem;

/**
 * A background choice. In the background list it is a cell (id "Store", "Custom", "White",
 * "Color", "Blur", "G1", "A1" or a downloaded pack's name, with a letter, a title and a cover);
 * in a pattern list it is one image of a pack, with its uri and cell width.
 */
public final class BackgroundItem {
    /**
     * The cell key. BackgroundHelper.getBackgroundIndex matches it against the stored background
     * id, and BackgroundCatalog.getItems(key) matches it against the key.
     */
    public String id;
    /** Prefix of the pattern labels in the pack ("A" gives A1, A2, ...). */
    public String letter;
    /** Title shown for the cell; null means titleRes. */
    public String title;
    public int titleRes;
    /** Cover drawable of a built-in cell, 0 for none. */
    public int iconRes;
    /** Cover colour of a built-in cell (used when iconRes is 0). */
    public int coverColor;
    /** A pack from the store (downloaded or not). */
    public boolean isStoreItem;
    /**
     * Set only for pack cells; getItems(key) finds packs by checking that it is not null.
     */
    public StoreItem storeItem;
    private Uri uri;
    /**
     * Stays 0 for items built with the no-argument constructor.
     */
    private int width;

    public BackgroundItem() {
    }

    public BackgroundItem(Uri uri, int width) {
        this.uri = uri;
        this.width = width;
    }

    /** The image of a pattern (or the cover image of a pack cell), null for none. */
    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    /** Cell width in pixels. */
    public int getWidth() {
        return width;
    }
}
