/*
 * A process-wide singleton that creates the batch items and keeps them in three lists: all items,
 * border items and image items, each in creation order. Index i in the border and image lists
 * belongs to the same photo only when callers create one of each per photo in the same order.
 * Every method synchronizes on the one instance. The getters hand out copies of the lists, so
 * callers can iterate while items are added or cleared.
 */
package com.jalralin.collagemaker.photoproc.glitems;

import com.jalralin.baseutils.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the items of the batch editor: one border item (photo) and one image item (card) per
 * photo, in photo order. Items live for the process, so the result page and a return to the editor
 * see the same cards until {@link #clear()}.
 */
public final class GlItemManager {
    private static final String TAG = "GlItemManager";
    /** Types for {@link #createItem(int)}. */
    public static final int TYPE_BORDER = 2;
    public static final int TYPE_IMAGE = 4;

    private static GlItemManager instance;

    /**
     * allItems is what hasPendingItems scans; the typed lists give access by index.
     */
    private final List<GlBaseItem> allItems = new ArrayList<>();
    private final List<GlBorderItem> borderItems = new ArrayList<>();
    private final List<GlItem> imageItems = new ArrayList<>();

    private GlItemManager() {
    }

    public static synchronized GlItemManager getInstance() {
        if (instance == null) {
            // Created lazily on first use; the class-level lock keeps two threads from making two
            // instances.
            instance = new GlItemManager();
        }
        return instance;
    }

    /** Every item, border and image items alike. */
    public synchronized List<GlBaseItem> getAllItems() {
        return new ArrayList<>(allItems);
    }

    /**
     * Creates and registers a new item of the given type: 2 a border item, 4 an image item. Returns
     * null for any other type.
     */
    public synchronized GlBaseItem createItem(int type) {
        GlBaseItem item;
        if (type == TYPE_BORDER) {
            GlBorderItem borderItem = new GlBorderItem();
            borderItems.add(borderItem);
            item = borderItem;
        } else if (type == TYPE_IMAGE) {
            GlItem imageItem = new GlItem();
            imageItems.add(imageItem);
            item = imageItem;
        } else {
            LogUtils.log(TAG, "createItem: unknown type " + type);
            return null;
        }
        allItems.add(item);
        return item;
    }

    public synchronized GlBorderItem getBorderItem(int index) {
        // An index out of range gives null instead of throwing.
        return index >= 0 && index < borderItems.size() ? borderItems.get(index) : null;
    }

    /** The border items in photo order, or null when there are none. */
    public synchronized List<GlBorderItem> getBorderItems() {
        // Returns null rather than an empty list, so callers must check for it, as getFilePaths
        // and getMultiFitCount do.
        return borderItems.isEmpty() ? null : new ArrayList<>(borderItems);
    }

    public synchronized GlItem getImageItem(int index) {
        return index >= 0 && index < imageItems.size() ? imageItems.get(index) : null;
    }

    /** The image items (cards) in photo order, or null when there are none. */
    public synchronized List<GlItem> getImageItems() {
        return imageItems.isEmpty() ? null : new ArrayList<>(imageItems);
    }

    /** Drops every item. */
    public synchronized void clear() {
        for (GlItem item : imageItems) {
            // Background bitmaps are dropped without being recycled, for the reason given on
            // resetBgBitmap.
            item.resetBgBitmap();
        }
        allItems.clear();
        borderItems.clear();
        imageItems.clear();
        LogUtils.log(TAG, "clear");
    }

    /** True when there are no items yet or an item was edited since it was last saved. */
    public synchronized boolean hasPendingItems() {
        if (allItems.isEmpty()) {
            // With no items at all, nothing has been saved yet, so the state counts as pending.
            return true;
        }
        for (GlBaseItem item : allItems) {
            if (item.isChanged()) {
                return true;
            }
        }
        return false;
    }

    /** Marks card index (and its photo) as written to a file. */
    synchronized void markSaved(int index) {
        GlItem item = getImageItem(index);
        if (item != null) {
            item.markSaved();
            if (item.getBorderItem() != null) {
                item.getBorderItem().markSaved();
            }
        }
        // The border item at the same index is marked as well. This covers a card whose border
        // item is unset or differs from the one at that index.
        GlBorderItem border = getBorderItem(index);
        if (border != null) {
            border.markSaved();
        }
    }
}
