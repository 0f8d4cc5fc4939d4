/*
 * Wraps the GraphicsItemHelper singleton and the current GridContainerItem in static calls used
 * across the editor: selection lookups, tests for item kinds, layout and look values read from the
 * grid or, with no grid, from AppPreferences, and has/is queries that sum up the collage at save
 * time. Most reads handle a missing grid by returning null, zero, false or a preference value. It
 * also holds static state of its own: the save-failed flag and the filter type and adjuster chosen
 * for the grid's photos, which last until set again.
 */
package com.jalralin.collagemaker.photoproc.graphicsitems;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.collagemaker.activity.CollageMakerApplication;
import com.jalralin.collagemaker.appdata.AppConfig;
import com.jalralin.collagemaker.appdata.AppPreferences;
import com.jalralin.collagemaker.filter.ISGPUFilter;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.a.c_2;

/**
 * Static queries and commands on the editor's canvas items (GraphicsItemHelper) and the collage
 * (its GridContainerItem): selection, item kinds, mode, look settings and save state.
 */
public final class GraphicsItemHelper2 {
    private static final String TAG = "GraphicsItemHelper2";
    /**
     * Volatile, so a save running on another thread sees the latest value.
     */
    private static volatile boolean sSaveFailed;
    private static int sFilterType;
    /**
     * Kept here rather than on the grid; setFilter replaces the type and the adjuster together.
     */
    private static c_2 sFilterAdjuster;

    private GraphicsItemHelper2() {
    }

    public static GraphicsItemHelper getInstance() {
        return GraphicsItemHelper.getInstance();
    }

    public static GraphicsItemHelper getHelper() {
        return GraphicsItemHelper.getInstance();
    }

    public static List<GraphicItem> getGraphicItems() {
        // A copy of the list, so callers can iterate while items are added or removed; the items
        // themselves are shared.
        return new ArrayList<>(GraphicsItemHelper.getInstance().items);
    }

    public static GridContainerItem getGridContainerItem() {
        GraphicItem item = GraphicsItemHelper.getInstance().gridContainer;
        // Null when there is no container or when the container is not a GridContainerItem.
        return item instanceof GridContainerItem ? (GridContainerItem) item : null;
    }

    private static Context context() {
        return CollageMakerApplication.getAppContext();
    }

    // ---- selection and items ----

    /**
     * The selected item: a photo of the grid, or a sticker, text, tattoo or doodle item.
     */
    public static GraphicItem getSelectedItem() {
        return GraphicsItemHelper.getInstance().getSelectedItem();
    }

    /**
     * The selected photo of the grid, or null.
     */
    public static ImageItem getCurrentImage() {
        // Reads the photo recorded inside the grid, not the helper's selection, which is the grid
        // itself in that case.
        GridContainerItem grid = getGridContainerItem();
        return grid != null ? grid.getSelectedItem() : null;
    }

    public static TextItem getCurrentText() {
        return getSelectedTextItem();
    }

    public static TextItem getSelectedTextItem() {
        return GraphicsItemHelper.getInstance().getSelectedTextItem();
    }

    public static BodyItem getSelectedBodyItem() {
        GraphicItem item = getSelectedItem();
        return item instanceof BodyItem ? (BodyItem) item : null;
    }

    /**
     * The only photo of a single-photo grid, or null.
     */
    public static ImageItem getSingleImage() {
        GridContainerItem grid = getGridContainerItem();
        // A grid with several photos or none gives null.
        return grid != null && grid.getImageCount() == 1 ? grid.getFirstImage() : null;
    }

    /**
     * True when the editor's menus have something to act on: a selected item or photo, or the
     * loaded collage itself, which stays the editor's item while nothing on it is selected.
     */
    public static boolean isAnyItemSelected() {
        // The last test only needs a grid whose first photo has a live bitmap, so this is true for
        // any loaded collage even when nothing is selected.
        return getSelectedItem() != null || getCurrentImage() != null || isGridContainerItemValid();
    }

    public static void clearSelection() {
        GraphicsItemHelper.getInstance().clearSelection();
        // The helper's clearSelection does not redraw, so the refresh is done here.
        GraphicsItemHelper.getInstance().refresh();
    }

    public static void addGraphicItem(GraphicItem item) {
        GraphicsItemHelper.getInstance().addItem(item);
    }

    public static void removeItem(GraphicItem item) {
        GraphicsItemHelper.getInstance().removeItem(item);
        // The item is recycled after it is removed, so callers must not draw it or add it back.
        if (item != null) {
            item.recycle();
        }
    }

    /**
     * The photos of the free-style collage in drawing order.
     */
    public static List<com.jalralin.collagemaker.photoproc.freeitem.FreeItem> getFreeItems() {
        List<com.jalralin.collagemaker.photoproc.freeitem.FreeItem> result = new ArrayList<>();
        for (GraphicItem item : getGraphicItems()) {
            if (isFreeItem(item)) {
                result.add((com.jalralin.collagemaker.photoproc.freeitem.FreeItem) item);
            }
        }
        return result;
    }

    /** A photo of the free-style collage (not its background). */
    public static boolean isFreeItem(GraphicItem item) {
        // BackgroundItem is excluded, so a background that is a FreeItem by type never counts as a
        // photo.
        return item instanceof com.jalralin.collagemaker.photoproc.freeitem.FreeItem
                && !isBackgroundItem(item);
    }

    /** The free-style collage's background. */
    public static boolean isBackgroundItem(GraphicItem item) {
        return item instanceof com.jalralin.collagemaker.photoproc.freeitem.BackgroundItem;
    }

    /** Deletable on the free-style canvas: its photos, stickers, tattoos and text. */
    public static boolean isDeletable(GraphicItem item) {
        // Photos count here only in their FreeItem form; a grid ImageItem is neither a free item
        // nor removable.
        return isFreeItem(item) || isRemovable(item);
    }

    /** Letting go of this item (not a free-style photo) drops the selection. */
    public static boolean shouldClearSelection(GraphicItem item) {
        // True only when the item being let go is the current selection; releasing a free-style
        // photo keeps it selected.
        return item != null && !isFreeItem(item) && item == getSelectedItem();
    }

    /** The selected free-style photo, or null. */
    public static com.jalralin.collagemaker.photoproc.freeitem.FreeItem getSelectedFreeItem() {
        GraphicItem item = getSelectedItem();
        return isFreeItem(item) ? (com.jalralin.collagemaker.photoproc.freeitem.FreeItem) item : null;
    }

    public static void setDirty(boolean dirty) {
        GraphicItem grid = GraphicsItemHelper.getInstance().gridContainer;
        if (grid != null) {
            grid.setDirty(dirty);
        }
    }

    public static void setDragEnabled(boolean enabled) {
        GraphicsItemHelper.getInstance().setDragEnabled(enabled);
    }

    public static void setSelectEnabled(boolean enabled) {
        GraphicsItemHelper.getInstance().setSelectEnabled(enabled);
    }

    /**
     * Readies the grid for picking a photo into it: the first empty template cell is selected,
     * else the selected photo stays, else the first photo is selected.
     */
    public static void setupGridItem(GridContainerItem grid) {
        // A missing grid, or one with no photos, leaves the selection as it is.
        if (grid == null || grid.getImageCount() == 0) {
            return;
        }
        ImageItem target = null;
        // The first cell in list order whose canOpenGallery() is true wins.
        for (ImageItem item : grid.getImages()) {
            if (item.canOpenGallery()) {
                target = item;
                break;
            }
        }
        if (target == null) {
            target = grid.getSelectedItem() != null ? grid.getSelectedItem() : grid.getFirstImage();
        }
        // Goes through selectItem, so the grid becomes the selected item with this photo inside
        // it; with selection disabled nothing changes.
        GraphicsItemHelper.getInstance().selectItem(target);
    }

    /**
     * The doodle item, or null.
     */
    public static GraphicsItem getDoodleItem() {
        // The first doodle in drawing order is returned, so any later one is never found.
        for (GraphicItem item : GraphicsItemHelper.getInstance().items) {
            if (item instanceof GraphicsItem) {
                return (GraphicsItem) item;
            }
        }
        return null;
    }

    // ---- item kinds ----

    /**
     * Items whose selection shows the collage menu: the grid's photos.
     */
    public static boolean isSelectable(GraphicItem item) {
        // The container itself also counts, since it is what stays selected while one of its
        // photos is chosen.
        return item instanceof ImageItem || item instanceof GridContainerItem;
    }

    public static boolean isTextItem(GraphicItem item) {
        return item instanceof TextItem;
    }

    public static boolean isStickerItem(GraphicItem item) {
        // BodyItem is excluded, so isStickerItem and isTattooItem never both match one item.
        return item instanceof StickerItem && !(item instanceof BodyItem);
    }

    public static boolean isTattooItem(GraphicItem item) {
        return item instanceof BodyItem;
    }

    public static boolean isDoodleItem(GraphicItem item) {
        return item instanceof GraphicsItem;
    }

    /**
     * Stickers, tattoos and text can be deleted from the canvas; photos and the grid cannot.
     */
    public static boolean isRemovable(GraphicItem item) {
        return item instanceof StickerItem || item instanceof BodyItem || item instanceof TextItem;
    }

    /**
     * A locked tattoo (applied, no longer editable).
     */
    public static boolean isLocked(GraphicItem item) {
        return item instanceof BodyItem && ((BodyItem) item).isLocked();
    }

    public static boolean isFreeImage(ImageItem item) {
        // Depends only on the app mode: any non-null photo counts.
        return item != null && isFreeMode();
    }

    public static boolean isValidImageItem(ImageItem item) {
        return item != null && item.getBitmap() != null && !item.getBitmap().isRecycled();
    }

    public static boolean isSingleImage(ImageItem item) {
        return item != null && item == getSingleImage();
    }

    public static boolean isGridReady(GridContainerItem item) {
        // An identity check: the grid passed in must be the one registered now.
        return item != null && item == GraphicsItemHelper.getInstance().gridContainer;
    }

    /**
     * False for a text item with no visible text (it is dropped when editing ends).
     */
    public static boolean canEditText(Context context, TextItem item) {
        // The first check also guards against null text, which the trim() would otherwise throw
        // on; the second rejects text made only of spaces.
        return item != null && !TextUtils.isEmpty(item.getText()) && !TextUtils.isEmpty(item.getText().trim());
    }

    public static boolean hasTattooItems() {
        return !GraphicsItemHelper.getInstance().bodyItems.isEmpty();
    }

    public static boolean hasBodyItem() {
        return hasTattooItems();
    }

    // ---- state ----

    /**
     * One photo (a single-photo edit rather than a collage).
     */
    public static boolean isSingleMode() {
        GridContainerItem grid = getGridContainerItem();
        // Uses <= 1, so a grid with no photos also counts as single mode.
        return grid != null && grid.getImageCount() <= 1;
    }

    /**
     * The grid is the free layout (not used by the grid editor's layouts).
     */
    public static boolean isFreeMode() {
        return AppConfig.getMode() == AppConfig.MODE_FREE;
    }

    /**
     * A photo is being previewed on its own (free mode with one photo).
     */
    public static boolean isPreviewing() {
        return isFreeMode() && isSingleMode();
    }

    public static boolean isFreeScaleEnabled() {
        return isFreeMode();
    }

    /**
     * The "original" layout: the canvas takes the photo's own aspect (layout type 7).
     */
    public static boolean isFitMode() {
        return getLayoutType() == GridContainerItem.GRID_TYPE_ORIGINAL;
    }

    public static boolean isFitLayout() {
        return isFitMode();
    }

    public static boolean isOriginalFit() {
        return isFitMode();
    }

    /**
     * Whether a finished load may report to its callback (the grid still exists).
     */
    public static boolean isLoadEnabled() {
        // Only checks that the container field is still set, whatever type it is.
        return GraphicsItemHelper.getInstance().gridContainer != null;
    }

    public static boolean isGridContainerItemValid() {
        GridContainerItem grid = getGridContainerItem();
        boolean valid = grid != null && grid.getImageCount() > 0 && isValidImageItem(grid.getFirstImage());
        // Logs on every call, so frequent polling fills the log.
        LogUtils.log(TAG, "isGridContainerItemValid=" + valid);
        return valid;
    }

    public static int getLayoutType() {
        GridContainerItem grid = getGridContainerItem();
        // With no grid, the layout type is 1.
        return grid != null ? grid.getGridType() : 1;
    }

    public static int getGridCount() {
        GridContainerItem grid = getGridContainerItem();
        return grid != null ? grid.getImageCount() : 0;
    }

    public static int getImageItemCount() {
        return getGridCount();
    }

    /**
     * The photo count, the key of the per-count layout setting.
     */
    public static int getTemplateId() {
        // Same value as getGridCount.
        return getGridCount();
    }

    // ---- look ----

    public static float getRatio(Context context, boolean single) {
        return AppPreferences.getRatioSetting(context, single);
    }

    /**
     * Stores the canvas ratio for single photo or collage and applies it to the grid.
     */
    public static void setRatio(Context context, float ratio, boolean single) {
        // The preference is stored even with no grid; the grid and the view follow only when a
        // grid exists.
        AppPreferences.setRatioSetting(context, ratio, single);
        GridContainerItem grid = getGridContainerItem();
        if (grid != null) {
            grid.setRatio(ratio);
        }
        GraphicsItemHelper.getInstance().refresh();
    }

    public static int getRatioIndex() {
        // Stored per single or collage mode, chosen from the current photo count.
        return AppPreferences.getLayoutSetting(context(), isSingleMode());
    }

    public static void setRatioIndex(int index) {
        AppPreferences.setLayoutSetting(context(), index, isSingleMode());
    }

    /**
     * The border, 0..1.
     */
    public static float getBorderPercent(Context context) {
        GridContainerItem grid = getGridContainerItem();
        // Reads the live grid first and falls back to the stored preference, so the value shown
        // matches what is on screen.
        return grid != null ? grid.getBorder() : AppPreferences.getCollagePercentageBorder(context);
    }

    /**
     * The spacing value 0..1 (1 = no gap), for fixed-space templates.
     */
    public static float getSpaceRatio(Context context) {
        GridContainerItem grid = getGridContainerItem();
        return grid != null ? grid.getSpace() : AppPreferences.getCollagePercentageAbnormity(context);
    }

    /**
     * The gap between cells in tenths, 0..10 (0 = none): BorderFragment shows it times 100 / 10.
     */
    public static float getSpaceValue(Context context) {
        // A space ratio of 0.8 gives about 2 (float rounding makes it 1.9999…), which
        // BorderFragment shows as 20.
        return (1f - getSpaceRatio(context)) * 10f;
    }

    public static int getCornerRadiusLevel() {
        GridContainerItem grid = getGridContainerItem();
        // The grid holds the radius as a fraction; 0.254 becomes level 25.
        return grid != null ? Math.round(grid.getCornerRadius() * 100f) : 0;
    }

    /**
     * The corner radius in pixels of a cell for a level 0..100 (of half the cell's shorter side).
     */
    public static float getCornerRadius(Context context, int level) {
        // With no photo selected the first photo sets the size, and with no photo at all the side
        // is 0 and so is the radius.
        ImageItem item = getCurrentImage();
        if (item == null) {
            GridContainerItem grid = getGridContainerItem();
            item = grid != null ? grid.getFirstImage() : null;
        }
        float side = item != null ? Math.min(item.getCellRect().width(), item.getCellRect().height()) : 0f;
        // A 300×200 cell at level 50 gives 0.5 × 200 / 2 = 50 px.
        return level / 100f * side / 2f;
    }

    /**
     * The collage's content rect in view coordinates (what a save covers).
     */
    public static RectF getContentRect() {
        GridContainerItem grid = getGridContainerItem();
        return grid != null ? grid.getContentRect() : null;
    }

    /**
     * The collage's size in view pixels, with its aspect.
     */
    public static Point getCanvasSize() {
        RectF rect = getContentRect();
        // Null when there is no grid or the rect has no area.
        if (rect == null || rect.isEmpty()) {
            return null;
        }
        // Each side is rounded, so 359.6 × 640.4 becomes 360 × 640.
        return new Point(Math.round(rect.width()), Math.round(rect.height()));
    }

    public static float getFreeScale(ImageItem item) {
        if (item == null) {
            return 1f;
        }
        float[] v = new float[9];
        item.getMatrix().getValues(v);
        // The length of the mapped x unit vector, which stays correct under rotation: scale 2
        // turned 90° has MSCALE_X 0 and MSKEW_Y 2, which gives 2.
        return (float) Math.hypot(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y]);
    }

    /**
     * The canvas zoom kept for the mode (the target zoom setting).
     */
    public static float getScaleForMode(Context context, boolean freeMode) {
        // Two separate preferences, one for free mode and one for the others.
        return freeMode ? AppPreferences.getFreeFullScale(context) : AppPreferences.getTargetZoomScale(context);
    }

    public static int getBackgroundMode() {
        GridContainerItem grid = getGridContainerItem();
        // With no grid, the stored mode for the current single or collage setting is used.
        return grid != null ? grid.getBackgroundMode() : AppPreferences.getBackgroundMode(context(), isSingleMode());
    }

    /**
     * A pattern background (mode 16) from a custom picture.
     */
    public static boolean hasCustomPattern() {
        return getBackgroundMode() == 16;
    }

    public static Bundle getLayoutState() {
        Bundle bundle = new Bundle();
        GridContainerItem grid = getGridContainerItem();
        if (grid != null) {
            // The bundle is empty when there is no grid, so readers must supply defaults.
            bundle.putFloat("Border", grid.getBorder());
            bundle.putFloat("Space", grid.getSpace());
            bundle.putFloat("Radius", grid.getCornerRadius());
            bundle.putFloat("Ratio", grid.getRatio());
            bundle.putInt("GridType", grid.getGridType());
        }
        return bundle;
    }

    public static Bundle getBackgroundState() {
        Bundle bundle = new Bundle();
        GridContainerItem grid = getGridContainerItem();
        if (grid != null) {
            // Same keys pattern as getLayoutState, and likewise empty without a grid.
            bundle.putInt("BgMode", grid.getBackgroundMode());
            bundle.putInt("BgColor", grid.getBackgroundColor());
            bundle.putInt("BlurLevel", grid.getBlurLevel());
        }
        return bundle;
    }

    public static int getSavedIndexX(Context context) {
        // -1 when nothing has been saved.
        return AppPreferences.getPrefs(context).getInt("SavedLayoutIndexX", -1);
    }

    public static int getSavedIndexY(Context context) {
        return AppPreferences.getPrefs(context).getInt("SavedLayoutIndexY", -1);
    }

    public static void setSavedIndexes(Context context, int x, int y) {
        // Both indexes go in one edit; apply() writes to disk in the background.
        AppPreferences.getPrefs(context).edit().putInt("SavedLayoutIndexX", x).putInt("SavedLayoutIndexY", y).apply();
    }

    /**
     * A store template sets its own look: no border for a one-photo template, the template's
     * size kind as the ratio key.
     */
    public static void setFrameLayout(Context context, int sizeKind, boolean single) {
        GridContainerItem grid = getGridContainerItem();
        if (grid != null) {
            // The border is always zeroed; the spacing is 1 for a one-photo template and otherwise
            // the stored preference.
            grid.setBorder(0f);
            grid.setSpace(single ? 1f : AppPreferences.getCollagePercentageAbnormity(context));
        }
        LogUtils.log(TAG, "setFrameLayout sizeKind=" + sizeKind + ", single=" + single);
    }

    public static FrameItem getFrameItem() {
        GridContainerItem grid = getGridContainerItem();
        return grid != null ? grid.getFrame() : null;
    }

    public static int getFrameIndex() {
        GridContainerItem grid = getGridContainerItem();
        return grid != null ? grid.getFrameType() : 0;
    }

    // ---- save ----

    /**
     * True after a failed save: the next save draws the image again even if the file exists.
     */
    public static boolean isSaveBlocked() {
        return sSaveFailed;
    }

    public static void setSaveFailed(boolean failed) {
        // Stays set across saves until setSaveFailed(false) or resetSaveFlags() clears it.
        sSaveFailed = failed;
    }

    public static void resetSaveFlags() {
        sSaveFailed = false;
    }

    /**
     * Lays the grid out again so the save reads current cell sizes.
     */
    public static void prepareSaveSizes() {
        GridContainerItem grid = getGridContainerItem();
        if (grid != null) {
            grid.setWidth(grid.getWidth());
        }
    }

    /**
     * The filter of the grid's photos (set by the filter panel), or null for none.
     */
    public static c_2 getFilterAdjuster() {
        return sFilterAdjuster;
    }

    public static int getFilterType() {
        return sFilterType;
    }

    public static void setFilter(int type, c_2 adjuster) {
        sFilterType = type;
        sFilterAdjuster = adjuster;
    }

    /** The filter of the grid's photos, ready to apply. */
    public static ISGPUFilter getFilter() {
        // A new filter on every call; the int type is cast to byte, keeping only its low 8 bits.
        ISGPUFilter filter = new ISGPUFilter();
        filter.setFilterType((byte) sFilterType);
        filter.setAdjuster(sFilterAdjuster);
        return filter;
    }

    // ---- what the saved collage uses (analytics) ----

    private static List<ImageItem> images() {
        GridContainerItem grid = getGridContainerItem();
        // An empty list with no grid, so the loops below run zero times and report false.
        return grid != null ? grid.getImages() : new ArrayList<ImageItem>();
    }

    public static boolean isFlipped() {
        for (ImageItem item : images()) {
            // Either mirror axis counts.
            if (item.isMirrorH() || item.isMirrorV()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isRotated90() {
        for (ImageItem item : images()) {
            float a = item.getRotateAngle();
            // 0 is excluded, so 90, 180 or -270 count and 45 does not.
            if (a != 0 && a % 90f == 0) {
                return true;
            }
        }
        return false;
    }

    public static boolean isRotatedAngles() {
        for (ImageItem item : images()) {
            // Multiples of 90, 0 included, leave no remainder, so only in-between angles such as
            // 45 count.
            if (item.getRotateAngle() % 90f != 0) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasBackground() {
        return getBackgroundMode() != 4;
    }

    public static boolean hasBgPattern() {
        return getBackgroundMode() == 16;
    }

    public static boolean hasBlurBg() {
        return getBackgroundMode() == 2;
    }

    public static boolean hasBlurBgCustom() {
        // Requires both the blur mode and the stored custom-image flag.
        return hasBlurBg() && AppPreferences.getPrefs(context()).getBoolean("IsImageCustomMode", false);
    }

    public static int getBlurLevel() {
        GridContainerItem grid = getGridContainerItem();
        return grid != null ? grid.getBlurLevel() : 0;
    }

    public static int getPositionMode() {
        return AppPreferences.getImagePositionMode(context(), isSingleMode());
    }

    public static boolean hasZoomIn() {
        for (ImageItem item : images()) {
            // The small margin stops float noise from counting: 1.0004 gives false, 1.01 gives
            // true.
            if (getFreeScale(item) > 1.001f) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasPosition() {
        float[] v = new float[9];
        for (ImageItem item : images()) {
            item.getMatrix().getValues(v);
            // A half-pixel margin each way, so rounding leftovers are not taken for a moved photo.
            if (Math.abs(v[Matrix.MTRANS_X]) > 0.5f || Math.abs(v[Matrix.MTRANS_Y]) > 0.5f) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasFilter() {
        // Filter type 0 counts as no filter, whatever the adjuster holds.
        return sFilterType != 0;
    }

    public static boolean hasCrop() {
        for (ImageItem item : images()) {
            if (item.getCropFilter() != null) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasFrame() {
        return getFrameIndex() != 0;
    }

    public static boolean hasDoodle() {
        GraphicsItem doodle = getDoodleItem();
        // A doodle item whose strokes have all been undone counts as none.
        return doodle != null && doodle.hasStrokes();
    }

    public static boolean hasAdjustDragGrid() {
        GridContainerItem grid = getGridContainerItem();
        return grid != null && grid.isLayoutDirty();
    }

    public static boolean hasRound() {
        GridContainerItem grid = getGridContainerItem();
        return grid != null && grid.getCornerRadius() > 0;
    }

    public static boolean hasFit() {
        for (ImageItem item : images()) {
            if (item.getFitType() == 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * The layout's name for a photo count: "Layout<count>_<template drawable id>".
     */
    public static String getLayoutName(Context context, int count) {
        // 3 photos with a stored drawable id of 12 give "Layout3_12".
        return "Layout" + count + "_" + AppPreferences.getTemplateDrawableId(context, count);
    }

    public static int getTemplateVariant(Context context) {
        // Uses the current photo count as the key.
        return AppPreferences.getTemplateDrawableId(context, getGridCount());
    }

    /**
     * The canvas ratio as "w:h" (e.g. "4:5"), or "Free" when the canvas takes the whole area.
     */
    public static String getRatioName(Context context, boolean single) {
        float ratio = getRatio(context, single);
        // A ratio of zero or less is reported as "Free".
        if (ratio <= 0) {
            return "Free";
        }
        // Finds the smallest h up to 20 where ratio × h is within 0.01 of a whole number: 0.8
        // first works at h = 5 (w = 4) and gives "4:5"; 1.7778 works at h = 9 and gives "16:9". If
        // no h up to 20 fits, the raw float is returned as text.
        for (int h = 1; h <= 20; h++) {
            float w = ratio * h;
            if (Math.abs(w - Math.round(w)) < 0.01f) {
                return Math.round(w) + ":" + h;
            }
        }
        return String.valueOf(ratio);
    }

    private static List<TextItem> texts() {
        List<TextItem> list = new ArrayList<>();
        for (GraphicItem item : GraphicsItemHelper.getInstance().textItems) {
            // Only TextItem entries are cast and kept.
            if (item instanceof TextItem) {
                list.add((TextItem) item);
            }
        }
        return list;
    }

    /**
     * A text item has a snap effect (shadow, outline or glow).
     */
    public static boolean hasSnap() {
        for (TextItem item : texts()) {
            if (item.getSnapStyle() != TextItem.SNAP_NONE) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasTextAlpha() {
        for (TextItem item : texts()) {
            // Any alpha below the opaque 255 counts.
            if (item.getTextAlpha() < 255) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasTextBackground() {
        for (TextItem item : texts()) {
            // Both the colour's own alpha and the separate background alpha must be above zero for
            // the background to count.
            if (android.graphics.Color.alpha(item.getBackgroundColor()) != 0 && item.getBackgroundAlpha() > 0) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasTextOutline() {
        for (TextItem item : texts()) {
            // The outline and shadow checks each test one snap style, while hasSnap matches any
            // style other than SNAP_NONE.
            if (item.getSnapStyle() == TextItem.SNAP_OUTLINE) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasTextShadow() {
        for (TextItem item : texts()) {
            if (item.getSnapStyle() == TextItem.SNAP_SHADOW) {
                return true;
            }
        }
        return false;
    }
}
