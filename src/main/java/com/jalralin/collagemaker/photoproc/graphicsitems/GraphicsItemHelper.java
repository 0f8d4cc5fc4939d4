/*
 * Keeps one process-wide registry of canvas items: a master list in drawing order, per-kind lists
 * kept in step by addItem and removeItem, the grid container pinned at index 0, and the current
 * selection. Methods that change the lists or the selection are synchronized on the single
 * instance; the drag and select flags and the view reference are not. Selecting a grid photo goes
 * through the container, which becomes the selected item while the photo is recorded inside it.
 * refresh() posts an invalidate to the attached view, which is held only weakly.
 */
package com.jalralin.collagemaker.photoproc.graphicsitems;

import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The canvas items of the open editor, in drawing order (items), with the text, sticker and
 * tattoo items also listed by kind, the grid container (the collage, or the free editor's
 * container), the selection, and the view that shows them (redrawn by refresh()).
 */
public final class GraphicsItemHelper {
    private static GraphicsItemHelper sInstance;

    /**
     * Public and mutable: code that edits these lists directly skips the per-kind lists and the
     * selection bookkeeping.
     */
    public final List<GraphicItem> items = new ArrayList<>();
    public final List<GraphicItem> textItems = new ArrayList<>();
    public final List<GraphicItem> stickerItems = new ArrayList<>();
    public final List<GraphicItem> bodyItems = new ArrayList<>();
    public GraphicItem gridContainer;

    private GraphicItem mSelectedItem;
    private boolean mDragEnabled = true;
    private boolean mSelectEnabled = true;
    /**
     * A weak reference, so this singleton does not by itself keep a destroyed view alive.
     */
    private WeakReference<View> mView;

    private GraphicsItemHelper() {
    }

    /**
     * Created lazily; the lock makes concurrent first calls get the same instance.
     */
    public static synchronized GraphicsItemHelper getInstance() {
        if (sInstance == null) {
            sInstance = new GraphicsItemHelper();
        }
        return sInstance;
    }

    /**
     * Sets the container and puts it first in the drawing order (below every other item).
     */
    public synchronized void setGridContainer(GraphicItem container) {
        // The old container leaves the drawing order first, so replacing it never leaves two
        // containers listed; passing null just removes the current one.
        if (gridContainer != null) {
            items.remove(gridContainer);
        }
        gridContainer = container;
        if (container != null) {
            items.add(0, container);
        }
    }

    /**
     * Before a load: the container is back in the drawing order and nothing is selected.
     */
    public synchronized void prepare() {
        // clearAll empties items but keeps the gridContainer field, and this puts that container
        // back at index 0.
        if (gridContainer != null && !items.contains(gridContainer)) {
            items.add(0, gridContainer);
        }
        clearSelection();
    }

    public synchronized void addItem(GraphicItem item) {
        // Duplicates are ignored, so an item never sits twice in any list.
        if (item == null || items.contains(item)) {
            return;
        }
        items.add(item);
        // BodyItem is tested before StickerItem, so a tattoo that is also a sticker by type is
        // listed only as a tattoo.
        if (item instanceof TextItem) {
            textItems.add(item);
        } else if (item instanceof BodyItem) {
            bodyItems.add(item);
        } else if (item instanceof StickerItem) {
            stickerItems.add(item);
        }
    }

    public synchronized void removeItem(GraphicItem item) {
        if (item == null) {
            return;
        }
        items.remove(item);
        textItems.remove(item);
        stickerItems.remove(item);
        bodyItems.remove(item);
        // Removing the selected item drops the selection without calling setSelected(false) on it.
        if (item == mSelectedItem) {
            mSelectedItem = null;
        }
        if (item == gridContainer) {
            gridContainer = null;
        }
    }

    /**
     * Drops every item but keeps the container object (emptied of photos elsewhere), which the
     * next load puts back.
     */
    public synchronized void clearAll() {
        // Every item but the container is recycled; the container object survives for the next
        // load.
        for (GraphicItem item : items) {
            if (item != gridContainer) {
                item.recycle();
            }
        }
        items.clear();
        textItems.clear();
        stickerItems.clear();
        bodyItems.clear();
        mSelectedItem = null;
    }

    /**
     * Frees the bitmaps held by the items.
     */
    public synchronized void clearCache() {
        for (GraphicItem item : items) {
            item.recycle();
        }
        // The container is also recycled when clearAll has taken it out of items, so its bitmap is
        // freed either way.
        if (gridContainer != null && !items.contains(gridContainer)) {
            gridContainer.recycle();
        }
    }

    /**
     * Ends text editing and selection (after a text item is released).
     */
    public synchronized void reset() {
        // Text editing ends before the selection is cleared, and both gesture flags are turned
        // back on.
        finishTextEdit();
        clearSelection();
        mDragEnabled = true;
        mSelectEnabled = true;
    }

    public synchronized void finishTextEdit() {
        for (GraphicItem item : textItems) {
            item.setEditing(false);
        }
    }

    /**
     * Selects an item. A photo of the grid selects the grid with that photo as its selected
     * image; selecting the grid itself keeps its selected photo; any other item clears it.
     */
    public synchronized void selectItem(GraphicItem item) {
        // With selection disabled, only a null (deselect) request gets through.
        if (!mSelectEnabled && item != null) {
            return;
        }
        GridContainerItem grid = gridContainer instanceof GridContainerItem ? (GridContainerItem) gridContainer : null;
        GraphicItem target = item;
        // A photo makes the grid the selected item and is recorded inside the grid; with no
        // GridContainerItem the target still becomes the container.
        if (item instanceof ImageItem) {
            if (grid != null) {
                grid.selectImage((ImageItem) item);
            }
            target = gridContainer;
        } else if (item != gridContainer && grid != null) {
            grid.selectImage(null);
        }
        // The previous item is unflagged only when the target changes, so selecting the same item
        // again keeps its flag.
        if (mSelectedItem != null && mSelectedItem != target) {
            mSelectedItem.setSelected(false);
        }
        mSelectedItem = target;
        // The container never gets setSelected(true) here; its state shows through its selected
        // photo.
        if (target != null && target != gridContainer) {
            target.setSelected(true);
        }
        refresh();
    }

    public synchronized void clearSelection() {
        if (mSelectedItem != null) {
            mSelectedItem.setSelected(false);
        }
        mSelectedItem = null;
        // No refresh here; callers redraw when they need to.
        if (gridContainer instanceof GridContainerItem) {
            ((GridContainerItem) gridContainer).selectImage(null);
        }
    }

    public synchronized GraphicItem getSelectedItem() {
        return mSelectedItem;
    }

    public synchronized TextItem getSelectedTextItem() {
        return mSelectedItem instanceof TextItem ? (TextItem) mSelectedItem : null;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return mDragEnabled;
    }

    public void setSelectEnabled(boolean enabled) {
        mSelectEnabled = enabled;
    }

    public boolean isSelectEnabled() {
        return mSelectEnabled;
    }

    /**
     * The view that shows the items (ItemView); refresh() redraws it.
     */
    public void attachView(View view) {
        // Passing null detaches, and refresh then does nothing.
        mView = view == null ? null : new WeakReference<>(view);
    }

    public void refresh() {
        View view = mView != null ? mView.get() : null;
        if (view != null) {
            // postInvalidate may be called from any thread; the redraw happens on the view's UI
            // thread.
            view.postInvalidate();
        }
    }
}
