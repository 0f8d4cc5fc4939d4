/*
 * Thin front for one FreeItemManager. The background getters and setters write straight to the
 * manager's BackgroundItem, while the editor itself keeps the mode, the photo under edit, the
 * filter-page flags and a dirty flag. Picking the edited photo with setFreeItem also makes it the
 * blur source, and MODE_EMPTY clears both. notifyChanged sets dirty and calls the listener, and
 * saveState must come before restoreState for a cancel to undo anything.
 */
package com.jalralin.collagemaker.photoproc.freeitem;

import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicsItemHelper2;

/**
 * Edit state of the free collage's background and of the photo being filtered. The background
 * settings live on FreeItemManager's BackgroundItem; saveState/restoreState snapshot them so a
 * background page can be cancelled. The listener (the canvas) redraws on notifyChanged.
 */
public final class FreeItemEditor {
    public static final int MODE_NONE = 0;
    public static final int MODE_BACKGROUND = 1;
    /** No photo left to edit: the background can't use one. */
    public static final int MODE_EMPTY = 4;

    private final FreeItemManager manager;
    private int mode = MODE_NONE;
    /** The photo the background (blur) and filter work on. */
    private FreeItem freeItem;
    /** An item picked for editing explicitly (e.g. the background item). */
    private FreeItem currentItem;
    private BackgroundItem savedState;
    /**
     * Set by every notifyChanged and cleared only through setDirty(false).
     */
    private boolean dirty;
    private boolean filterHidden;
    private boolean filterMode;
    private Listener listener;

    /**
     * Package-private; FreeItemManager makes the one editor it holds and passes itself in.
     */
    FreeItemEditor(FreeItemManager manager) {
        this.manager = manager;
    }

    public interface Listener {
        /**
         * The edit state or the background changed and the canvas should redraw.
         */
        void onEditorChanged();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * True while a background page edits the collage.
     */
    public boolean isActive() {
        // Only MODE_BACKGROUND counts, so MODE_EMPTY and MODE_NONE are both inactive.
        return mode == MODE_BACKGROUND;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        LogUtils.log("FreeItemEditor", "setMode " + mode);
        this.mode = mode;
        // With no photo left, both the edited item and the background's blur source are dropped,
        // so neither points at a removed item.
        if (mode == MODE_EMPTY) {
            freeItem = null;
            manager.getBackground().setBlurSource(null);
        }
    }

    public FreeItem getCurrentItem() {
        return currentItem;
    }

    public void setItem(FreeItem item) {
        currentItem = item;
    }

    public FreeItem getFreeItem() {
        return freeItem;
    }

    /**
     * Sets the photo the background blur is made from.
     */
    public void setFreeItem(FreeItem item) {
        freeItem = item;
        // Passing null here also clears the blur source.
        manager.getBackground().setBlurSource(item);
    }

    /**
     * The selected item, or the photo being edited when nothing is selected.
     */
    public GraphicItem getCurrentGraphicItem() {
        GraphicItem selected = GraphicsItemHelper2.getSelectedItem();
        // The global selection in GraphicsItemHelper2 takes precedence, so freeItem is returned
        // only while nothing is selected, and it may be null.
        return selected != null ? selected : freeItem;
    }

    public void notifyChanged() {
        // dirty is set even without a listener, so changes made before the canvas attaches are
        // still recorded.
        dirty = true;
        if (listener != null) {
            listener.onEditorChanged();
        }
    }

    /**
     * Re-applies the background settings: a blur background takes the edited photo (or the first
     * one) as its source.
     */
    public void refreshItem() {
        BackgroundItem background = manager.getBackground();
        // A blur source that is already set is kept, and only a missing one is filled. With no
        // edited photo and photos A, B on the canvas, A becomes the source; with no photo at all
        // it stays null.
        if (background.getType() == BackgroundItem.TYPE_BLUR && background.getBlurSource() == null) {
            FreeItem source = freeItem;
            if (source == null && !GraphicsItemHelper2.getFreeItems().isEmpty()) {
                source = GraphicsItemHelper2.getFreeItems().get(0);
            }
            background.setBlurSource(source);
        }
        notifyChanged();
    }

    public void setBackgroundName(String name) {
        manager.getBackground().setName(name);
    }

    public String getBackgroundName() {
        return manager.getBackground().getName();
    }

    public void setLocked(boolean locked) {
        manager.getBackground().setLocked(locked);
    }

    public boolean isLocked() {
        return manager.getBackground().isLocked();
    }

    public void setBackgroundType(int type) {
        manager.getBackground().setType(type);
    }

    public int getBlurLevel() {
        return manager.getBackground().getBlurLevel();
    }

    public void setBlurLevel(int level) {
        manager.getBackground().setBlurLevel(level);
    }

    public void setPackageId(String packageId) {
        manager.getBackground().setPackageId(packageId);
    }

    /**
     * Snapshots the background settings for restoreState.
     */
    public void saveState() {
        // Each call replaces the earlier snapshot. The snapshot is kept after restoreState, so
        // cancelling twice restores the same settings.
        savedState = manager.getBackground().copyState();
    }

    /**
     * Puts back the background settings of the last saveState; nothing when none was taken.
     */
    public void restoreState() {
        if (savedState != null) {
            manager.getBackground().copyFrom(savedState);
        }
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /**
     * While true the canvas draws no selection frame (the filter page is open).
     */
    public void setFilterHidden(boolean hidden) {
        filterHidden = hidden;
    }

    public boolean isFilterHidden() {
        return filterHidden;
    }

    /**
     * True while the filter page's adjust tab is shown.
     */
    public void setFilterVisible(boolean visible) {
        filterMode = visible;
    }

    public boolean isFilterMode() {
        return filterMode;
    }

    /**
     * Forgets the filter target so a filter goes to every photo.
     */
    public void clearFilterSelection() {
        // Only the edit target and the selection are cleared; the background's blur source keeps
        // pointing at the former photo.
        freeItem = null;
        GraphicsItemHelper2.clearSelection();
    }
}
