/*
 * Loads photo paths into the shared collage grid held by GraphicsItemHelper, and renders every
 * visible item that helper holds into a JPEG file. One lazily built instance runs a LoadGridTask
 * or a SaveTask through one executor. loadPhotoGrid cancels any earlier load first, while cancel
 * stops both tasks and, if a save was running, frees all items and bitmaps. Both tasks read and
 * change shared static state: the item lists of GraphicsItemHelper, the canvas rect sRect that
 * setSize fills and the load uses to place template stickers and texts, and AppConfig.frameBean. A
 * save logs the collage's features, then tries each entry of PathBuilder.SAVE_SIZES until one
 * encodes, and reports a result code through SaveCallback.
 */
package com.jalralin.collagemaker.photoproc.graphicsitems;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.text.Layout;
import android.text.TextUtils;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.baseutils.utils.FileUtils;
import com.jalralin.baseutils.utils.FontUtils;
import com.jalralin.baseutils.utils.ListUtils;
import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.baseutils.utils.MemoryUtils;
import com.jalralin.baseutils.utils.StorageUtils;
import com.jalralin.collagemaker.activity.CollageMakerApplication;
import com.jalralin.collagemaker.appdata.AnalyticsEvents;
import com.jalralin.collagemaker.appdata.AppConfig;
import com.jalralin.collagemaker.appdata.AppPreferences;
import com.jalralin.collagemaker.appdata.FrameLayoutUtils;
import com.jalralin.collagemaker.filter.ISCropFilter;
import com.jalralin.collagemaker.share.AppUtils;
import com.jalralin.collagemaker.share.BitmapRecycler;
import com.jalralin.collagemaker.share.EventLogger;
import com.jalralin.collagemaker.share.EventLogger2;
import com.jalralin.collagemaker.share.EventTracker;
import com.jalralin.collagemaker.share.FontPanelUtils;
import com.jalralin.collagemaker.share.PathBuilder;
import com.jalralin.collagemaker.store.billing.BillingPrefs;
import com.jalralin.collagemaker.store.bean.StickerPlacement;
import com.jalralin.collagemaker.store.bean.StoreTemplateItem;
import com.jalralin.collagemaker.store.bean.StoreTextItem;

import inshot.photoeditor.turbojpeg.TurboJpegEngine;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import jp.co.cyberagent.android.gpuimage.a.c_2;

public class PhotoGridManager {
    /**
     * The canvas rectangle, always anchored at 0,0 and shared by every caller: setSize and
     * setRectSize fill it, and the load task reads it to turn template percents into pixel
     * positions.
     */
    private static final Rect sRect = new Rect();
    /**
     * Built on the first getInstance call; resetGridState uses it only when it already exists.
     */
    private static PhotoGridManager sInstance;
    /**
     * Application context taken from the first caller, since the single instance lives for the
     * whole process.
     */
    private Context mContext;
    /**
     * Bound to the main looper; a cancelled load posts its final callbacks through it.
     */
    private Handler mHandler;
    /**
     * Load and save tasks are both queued on this one executor.
     */
    private ExecutorService executor;
    /**
     * Target file of the save. When empty at save time it is built from the request's folder and
     * name; while a file exists here and saving is not blocked, savePhotoGrid reports that file
     * instead of drawing again.
     */
    private String mSavedImagePath;
    /**
     * Callback of the current save, cleared once onComplete has been delivered, so it fires at
     * most once per request.
     */
    private SaveCallback mSaveCallback;
    /**
     * Set by loadPhotoGrid, and cleared by the load's onPostExecute or by cancel.
     */
    private boolean mLoading;
    /**
     * The running load; replaced by each loadPhotoGrid call and nulled by cancel.
     */
    private LoadGridTask mLoadGridTask;
    /**
     * The running save; isSaveCancelled reads a null here as cancelled, so cancel stops drawing by
     * clearing it.
     */
    private SaveTask mSaveImageTask;
    /**
     * Crop filter waiting to be applied: setSize uses it to resize the single photo, and the next
     * load hands it to the grid and then drops it.
     */
    private ISCropFilter mISCropFilter;

    private PhotoGridManager(Context context) {
        mContext = context.getApplicationContext();
        mHandler = new Handler(Looper.getMainLooper());

        executor = AsyncTaskBase.newExecutor(1);
    }

    /**
     * The context only matters on the first call; later calls return the existing instance and
     * ignore it.
     */
    public static PhotoGridManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PhotoGridManager(context);
        }
        return sInstance;
    }

    /**
     * 保存图片地址
     */
    public final void setSavePath(String saveFilePath) {
        mSavedImagePath = saveFilePath;
    }

    /**
     * Sets the canvas size on the grid, making a grid first if GraphicsItemHelper has none, and
     * returns whether a grid was already there. For example, the first setSize(1080, 1350) of a
     * session creates the grid and returns false, and a later call returns true. Current and raw
     * sizes get the same values, and sRect is reset to match.
     */
    public final boolean setSize(int width, int height) {
        GraphicsItemHelper graphicsItemHelper = GraphicsItemHelper.getInstance();
        GridContainerItem gridContainerItem = (GridContainerItem) graphicsItemHelper.gridContainer;
        boolean existed = true;
        if (gridContainerItem == null) {
            gridContainerItem = new GridContainerItem();
            graphicsItemHelper.setGridContainer(gridContainerItem);
            existed = false;
        }
        if (gridContainerItem != null) {
            gridContainerItem.setWidth(width);
            gridContainerItem.setHeight(height);
            gridContainerItem.setRawWidth(width);
            gridContainerItem.setRawHeight(height);
        }
        // Only in single-photo mode with a crop filter still pending does the one photo take the
        // new size too, keeping its current matrix values.
        if (GraphicsItemHelper2.isSingleMode() && mISCropFilter != null) {
            ImageItem image = GraphicsItemHelper2.getSingleImage();
            if (GraphicsItemHelper2.isSingleImage(image)) {
                image.setWidth(width);
                image.setHeight(height);
                image.applyTransform(image.getTransformInfo().getMatrixValue(), 0.0F, 0.0F, 1.0F, width, height, true);
            }
        }

        // Keeps the static rect in step, so template stickers and texts placed by the next load
        // use this size.
        sRect.set(0, 0, width, height);

        return existed;
    }

    /**
     * Changes only the shared rect; the grid's own size is left as it is.
     */
    public static void setRectSize(int width, int height) {
        sRect.set(0, 0, width, height);
    }

    /**
     * Returns the shared instance, not a copy: changing it changes the rect seen by setSize and by
     * the load task.
     */
    public static Rect getRect() {
        return sRect;
    }

    /**
     * A copy of the grid's photo paths (empty without a grid).
     */
    public static ArrayList<String> getFilePaths() {
        // The fresh list lets callers add or remove entries without touching the list the grid
        // returns.
        GridContainerItem grid = GraphicsItemHelper2.getGridContainerItem();
        return grid != null ? new ArrayList<>(grid.getImagePaths()) : new ArrayList<String>();
    }

    /**
     * The collage is a single photo.
     */
    public static boolean isGridImageItemSelected() {
        return GraphicsItemHelper2.getSingleImage() != null;
    }

    public static boolean isGridImage(ImageItem item) {
        GridContainerItem grid = GraphicsItemHelper2.getGridContainerItem();
        // A null item or a missing grid gives false; membership is decided by the contains check
        // on the grid's image list.
        return item != null && grid != null && grid.getImages().contains(item);
    }

    /**
     * The selected photo is turned (any angle).
     */
    public static boolean isRotated() {
        ImageItem item = GraphicsItemHelper2.getCurrentImage();
        // The remainder test treats whole turns as unturned: 360 or -720 give 0, while 90 or -90
        // leave a remainder and count as turned.
        return item != null && item.getRotateAngle() % 360f != 0f;
    }

    /**
     * No canvas ratio is set: the canvas takes the whole shown area.
     */
    public static boolean isFreeRatio() {
        GridContainerItem grid = GraphicsItemHelper2.getGridContainerItem();
        // A missing grid counts as free too; any positive ratio fixes the canvas shape.
        return grid == null || grid.getRatio() <= 0f;
    }

    /**
     * The item is the grid while a swap waits for its second photo.
     */
    public static boolean isSwapItem(GraphicItem item) {
        GridContainerItem grid = GraphicsItemHelper2.getGridContainerItem();
        // Compared by reference, so only the grid object itself qualifies, and only while its swap
        // flag is on.
        return grid != null && item == grid && grid.isSwapEnabled();
    }

    public static boolean isEditableText(GraphicItem item) {
        // Hidden text items do not count.
        return item instanceof TextItem && item.isVisible();
    }

    /**
     * A tattoo sticker is still being edited (not applied).
     */
    public static boolean hasActiveSticker() {
        // Every entry of bodyItems is cast to BodyItem; one unlocked item is enough to return
        // true.
        for (GraphicItem item : GraphicsItemHelper.getInstance().bodyItems) {
            if (!((BodyItem) item).isLocked()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Before a template is rebuilt: the previous template's stickers and texts go, and its
     * purchase state is dropped.
     */
    public static void resetFrameState() {
        GraphicsItemHelper helper = GraphicsItemHelper.getInstance();
        // Walks a copy because removeItem changes helper.items during the loop; the grid itself is
        // kept and every other item goes.
        for (GraphicItem item : new ArrayList<>(helper.items)) {
            if (item != helper.gridContainer) {
                helper.removeItem(item);
            }
        }
        // Clearing this static also drops the template that the load task stores after its billing
        // check.
        AppConfig.frameBean = null;
    }

    /**
     * Drops the running load or save and every item and bitmap (the editor is leaving).
     */
    public static void resetGridState() {
        // The tasks are stopped first so that nothing is still drawing when the items are freed.
        if (sInstance != null) {
            sInstance.cancel();
        }
        // The same lock that drawItems holds for each item, so freeing waits for a draw in
        // progress to finish.
        synchronized (PhotoGridManager.class) {
            releaseGraphics();
        }
    }

    /**
     * True while the collage has no photo (nothing to take a blur background from).
     */
    public final boolean isEmpty() {
        return GraphicsItemHelper2.getImageItemCount() == 0;
    }

    public final boolean isLoading() {
        return mLoading;
    }

    public final void setCropFilter(ISCropFilter iSCropFilter) {
        mISCropFilter = iSCropFilter;
    }

    /**
     * 加载图片任务： 启动异步加载任务来加载图片，通过回调来通知调用者加载进度
     */
    public final void loadPhotoGrid(final List<String> paths, final PointF[][] pfs,
            StoreTemplateItem storeTemplateItem, boolean isReload, GridLoadCallback callback, boolean loadFrame) {
        // Starts a new load: any load still running is cancelled, mLoading goes true, and the
        // callback hears the path count (or -1 for null paths) before the task is queued on the
        // executor. With a template, the task builds its own points and pads the paths; isReload
        // picks reloadImages over loadImages, and loadFrame decides whether the template's
        // stickers and texts are added.
        LogUtils.log("PhotoGridManager", "loadPhotoGridTask");

        // 取消之前的任务
        if (mLoadGridTask != null && !mLoadGridTask.isCancelled()) {
            LogUtils.log("PhotoGridManager",
                    "------------ Cancel thread, thread status:" + mLoadGridTask.getStatus()
                            + "---------------");
            // The old task's callback is dropped as well as the task being cancelled, so a load
            // that is still finishing cannot report into the caller of the new one.
            mLoadGridTask.cancelTask();
            mLoadGridTask.clearCallback();
            mLoadGridTask = null;
        }

        mLoading = true;
        if (callback != null) {
            callback.onTotal(paths != null ? paths.size() : -1);
        }

        mLoadGridTask = new LoadGridTask(paths, pfs, storeTemplateItem, isReload, callback, loadFrame);
        mLoadGridTask.executeOn(executor);
    }

    public final void cancel() {
        // Stops both tasks. Only a running save also frees every item and bitmap; a cancelled load
        // leaves the grid as it is.
        mLoading = false;

        if (mLoadGridTask != null) {
            mLoadGridTask.cancelTask();
            mLoadGridTask.clearCallback();
            mLoadGridTask = null;
            LogUtils.log("PhotoGridManager", "cancel PhotoGridLoadTask");
        }

        if (mSaveImageTask != null) {
            mSaveImageTask.cancelTask();
            mSaveImageTask = null;
            LogUtils.log("PhotoGridManager", "cancel SaveImageTask");
            // Same lock as drawItems, so freeing waits for the item being drawn.
            synchronized (PhotoGridManager.class) {
                releaseGraphics();
            }
        }
    }

    public final void release() {
        cancel();
    }

    /**
     * Frees the grid's bitmaps first, then empties every item list and the cache through
     * GraphicsItemHelper.
     */
    private static void releaseGraphics() {
        GraphicsItemHelper graphicsItemHelper = GraphicsItemHelper.getInstance();
        GridContainerItem gridContainerItem = (GridContainerItem) graphicsItemHelper.gridContainer;
        if (gridContainerItem != null) {
            gridContainerItem.recycle();
        }
        graphicsItemHelper.clearAll();
        graphicsItemHelper.clearCache();
    }

    /**
     * 保存图片请求
     */
    public final void savePhotoGrid(SaveRequest saveRequest, SaveCallback saveCallback) {
        // Saves the current collage. A null request only logs, and no callback is called.
        // Otherwise progress starts at 0; when there is no file at the save path, or saving is
        // blocked, the features are logged and a SaveTask is queued, else the existing file is
        // reported at once. The exists check uses the path as it was on entry, before an empty
        // path is built from the request.
        mSaveCallback = saveCallback;
        boolean isSaveBlocked = GraphicsItemHelper2.isSaveBlocked();
        // 检测是否可以保存图片
        boolean needSaveImage = !FileUtils.exists(mSavedImagePath) || isSaveBlocked;
        if (saveRequest == null) {
            LogUtils.log("PhotoGridManager", "savePhotoGridTask failed: callback == null");
        } else {
            // The request's folder and name are used only when no path was set.
            if (TextUtils.isEmpty(mSavedImagePath)) {
                mSavedImagePath = PathBuilder.buildFilePath(saveRequest.getSaveFolder(), saveRequest.getSaveName());
            }

            EventLogger2.logAction(mContext, "SaveImage");

            LogUtils.log("PhotoGridManager", "mSavedImagePath:" + mSavedImagePath);

            // Progress 0 is sent on both paths, before deciding whether to draw.
            if (mSaveCallback != null) {
                mSaveCallback.onProgress(0);
            }

            if (needSaveImage) {
                // Reset here, before logging, and only on the path that draws again.
                GraphicsItemHelper2.resetSaveFlags();

                // The first matching mode names the save; in template mode the frame's folder name
                // is logged as well.
                String saveMode = null;
                if (AppConfig.isEditMode()) {
                    saveMode = "EditMode";
                    EventLogger.logEvent(mContext, AnalyticsEvents.SaveEvent.edit_save);
                } else if (AppConfig.isCollageMode()) {
                    saveMode = "CollageMode";
                    EventLogger.logEvent(mContext, AnalyticsEvents.SaveEvent.grid_save);
                } else if (AppConfig.isTemplateMode()) {
                    EventLogger.logEvent(mContext, AnalyticsEvents.SaveEvent.templates_save);
                    saveMode = "TemplateMode";
                    FrameItem frameItem = GraphicsItemHelper2.getFrameItem();
                    String frameLabel = null;
                    if (frameItem != null) {
                        Uri frameUri = frameItem.getUri();
                        if (frameUri != null) {
                            String framePath = frameUri.getPath();

                            String marker = "frame_frame";

                            // Takes the part of the frame path from the last "frame_frame" up to
                            // the last '/'. For ".../frame_frame12/frame.png" the label is
                            // "frame_frame12". It stays null when either marker is missing or the
                            // marker lies after the last '/'.
                            int firstPos = framePath.lastIndexOf(marker);
                            int endPos = framePath.lastIndexOf('/');
                            if (firstPos != -1 && endPos > firstPos) {
                                frameLabel = framePath.substring(firstPos, endPos);
                            }
                        }

                        EventLogger2.logFeature(mContext, "PhotoGridManager", "SaveFeature", frameLabel);
                    }

                }
                EventLogger2.logFeature(mContext, "Save", saveMode, "");
                if (saveMode != null) {
                    EventLogger.logEvent(mContext, "Save_Mode", saveMode);
                }
                EventLogger.logEvent(mContext, AnalyticsEvents.SaveEvent.total_save);
                // In template mode prefix stays null, and the per-feature events below pass it on
                // as null.
                boolean isSaveTemplate = AppConfig.isTemplateMode();
                String prefix = null;
                if (!isSaveTemplate) {
                    if (GraphicsItemHelper2.isSingleMode()) {
                        prefix = "Save_Feature_Single";
                    } else {
                        prefix = "Save_Feature_Grid";
                    }
                }
                if (AppConfig.fromShare) {
                    // Logged only when AppConfig.fromShare is set; the request's own mode picks
                    // the label.
                    EventLogger2.logFeature(mContext, "SaveFromShare", saveRequest.isCollageMode() ? "CollageMode" : "EditMode", "");
                }
                // 记录本次保存的需要跟踪的项目的情况
                if (GraphicsItemHelper2.hasBodyItem()) {
                    EventLogger2.logFeature(mContext, "PhotoGridManager", "SaveFeature", "Body");
                }
                // One Save_Feature_Material event per item with a label: file names for body items
                // and stickers, the text for text items, and, for a grid that is not
                // GRID_TYPE_ORIGINAL, either the stored background id or, in template mode, the
                // frame's file name. Body items also log their file name and whether they have an
                // eraser.
                for (GraphicItem item : GraphicsItemHelper2.getGraphicItems()) {
                    String label = null;
                    if (item instanceof BodyItem) {
                        label = ((BodyItem) item).getUri().toString();
                        String bodyName = ListUtils.getFileName(label);
                        label = FontPanelUtils.getNameFromPath(label);
                        boolean eraser = ((BodyItem) item).hasEraser();
                        EventLogger2.logFeature(mContext, "PhotoGridManager", "SaveFeature", "Body/" + bodyName);
                        EventLogger2.logFeature(mContext, "PhotoGridManager", "SaveFeature", "Body/hasEraser-" + eraser);
                    } else if (item instanceof StickerItem) {
                        label = ((StickerItem) item).getUri().toString();
                        label = FontPanelUtils.getNameFromPath(label);
                    } else if (item instanceof TextItem) {
                        label = ((TextItem) item).getText();
                        label = FontPanelUtils.getNameFromPath(label);
                    } else if (item instanceof GridContainerItem && ((GridContainerItem) item).getGridType() != GridContainerItem.GRID_TYPE_ORIGINAL) {
                        if (!AppConfig.isTemplateMode()) {
                            label = AppPreferences.getBackgroundId(CollageMakerApplication.getAppContext(), GraphicsItemHelper2.isSingleMode());
                        } else {
                            FrameItem frameItem = ((GridContainerItem) item).getFrame();
                            if (frameItem != null && frameItem.hasUri()) {
                                label = frameItem.getUri().toString();
                                label = FontPanelUtils.getNameFromPath(label);
                            }
                        }
                    }
                    if (label != null) {
                        EventLogger.logEvent(mContext, "Save_Feature_Material", label);
                    }
                }

                // Each flag below adds one SaveFeature label; several also add an event under
                // prefix.
                if (GraphicsItemHelper2.isFlipped()) {
                    EventLogger2.logFeature(mContext, "PhotoGridManager", "SaveFeature", "Flip");
                }
                if (GraphicsItemHelper2.isRotated90()) {
                    EventLogger2.logFeature(mContext, "PhotoGridManager", "SaveFeature", "Rotate90");
                }
                if (GraphicsItemHelper2.isRotatedAngles()) {
                    EventLogger2.logFeature(mContext, "PhotoGridManager", "SaveFeature", "RotateAngles");
                }
                if (GraphicsItemHelper2.hasBackground()) {
                    EventLogger2.logFeature(mContext, "PhotoGridManager", "SaveFeature", "Background");
                }
                if (GraphicsItemHelper2.hasBgPattern()) {
                    EventLogger2.logFeature(mContext, "PhotoGridManager", "SaveFeature", "BGPattern");
                }
                if (GraphicsItemHelper2.hasBlurBg()) {
                    EventLogger2.logFeature(mContext, "PhotoGridManager", "SaveFeature", "BlurBg");
                    EventLogger2.logFeature(mContext, "PhotoGridManager", "SaveFeature", "BlurBg/" + GraphicsItemHelper2.getBlurLevel());
                    if (GraphicsItemHelper2.hasBlurBgCustom()) {
                        EventLogger2.logFeature(mContext, "PhotoGridManager", "SaveFeature", "BlurBgCustom/" + GraphicsItemHelper2.getBlurLevel());
                    }
                }
                // The position mode is logged on every save, unlike the flags around it.
                EventLogger2.logFeature(mContext, "PhotoGridManager", "SaveFeature", "Position/" + GraphicsItemHelper2.getPositionMode());
                if (GraphicsItemHelper2.hasZoomIn()) {
                    EventLogger2.logFeature(mContext, "PhotoGridManager", "SaveFeature", "ZoomIn");
                }
                if (GraphicsItemHelper2.hasPosition()) {
                    EventLogger2.logFeature(mContext, "PhotoGridManager", "SaveFeature", "Position");
                }
                if (GraphicsItemHelper2.hasFilter()) {
                    EventLogger.logEvent(mContext, prefix, "Filter");
                    EventLogger2.logFeature(mContext, "PhotoGridManager", "SaveFeature", "Filter");
                    EventLogger2.logFeature(mContext, "PhotoGridManager", "SaveFeature", "Filter/type-" + GraphicsItemHelper2.getFilterType());
                }
                // The counts come straight from the lists in GraphicsItemHelper, whether or not an
                // item is visible.
                if (GraphicsItemHelper.getInstance().textItems.size() != 0) {
                    EventLogger2.logFeature(mContext, "PhotoGridManager", "SaveFeature", "Text");
                    EventLogger.logEvent(mContext, prefix, "Text");
                }
                if (GraphicsItemHelper.getInstance().stickerItems.size() != 0) {
                    EventLogger2.logFeature(mContext, "PhotoGridManager", "SaveFeature", "Emoji");
                    EventLogger.logEvent(mContext, prefix, "Sticker");
                }
                if (GraphicsItemHelper.getInstance().bodyItems.size() != 0) {
                    EventLogger.logEvent(mContext, prefix, "BodySticker");
                }
                if (GraphicsItemHelper2.hasCrop()) {
                    EventLogger.logEvent(mContext, prefix, "Crop");
                    EventLogger2.logFeature(mContext, "PhotoGridManager", "SaveFeature", "Crop");
                }
                // The frame index is turned into its resource name for the label.
                if (GraphicsItemHelper2.hasFrame()) {
                    int frameIndex = GraphicsItemHelper2.getFrameIndex();
                    EventLogger.logEvent(mContext, prefix, "Frame");
                    EventLogger2.logFeature(mContext, "PhotoGridManager", "SaveFeature", "Frame");
                    EventLogger2.logFeature(mContext, "PhotoGridManager", "SaveFeature", "Frame:" + AppUtils.getResourceName(mContext, frameIndex));
                }
                if (GraphicsItemHelper2.hasDoodle()) {
                    EventLogger2.logFeature(mContext, "PhotoGridManager", "SaveFeature", "Doodle");
                    EventLogger.logEvent(mContext, prefix, "Draw");
                }
                if (GraphicsItemHelper2.hasAdjustDragGrid()) {
                    // 调整网格：如果有
                    EventLogger2.logFeature(mContext, "PhotoGridManager", "SaveFeature", "AdjustDragGrid");
                }
                if (!GraphicsItemHelper2.isSingleMode()) {
                    EventLogger2.logFeature(mContext, "PhotoGridManager", "SaveFeature", "Collage");
                }
                if (GraphicsItemHelper2.hasRound()) {
                    // Round：如果有
                    EventLogger2.logFeature(mContext, "PhotoGridManager", "SaveFeature", "Round");
                }
                // Original fit wins; Fit is logged only in single mode, so a multi-photo collage
                // without original fit adds no Save_Feature_Fit event.
                if (GraphicsItemHelper2.isOriginalFit()) {
                    EventLogger2.logFeature(mContext, "PhotoGridManager", "SaveFeature", "Original");
                    EventLogger.logEvent(mContext, prefix, "Original");
                    EventLogger.logEvent(mContext, "Save_Feature_Fit", "Original");
                } else if (GraphicsItemHelper2.isSingleMode()) {
                    EventLogger.logEvent(mContext, "Save_Feature_Fit", "Fit");
                }
                if (GraphicsItemHelper2.hasFit()) {
                    EventLogger2.logFeature(mContext, "PhotoGridManager", "SaveFeature", "Fit");
                    EventLogger.logEvent(mContext, prefix, "Fit");
                }
                if (GraphicsItemHelper2.hasSnap()) {
                    EventLogger2.logFeature(mContext, "PhotoGridManager", "SaveFeature", "Snap");
                }
                if (GraphicsItemHelper2.hasTextAlpha()) {
                    EventLogger2.logFeature(mContext, "PhotoGridManager", "SaveFeature", "Text/Alpha");
                }
                if (GraphicsItemHelper2.hasTextBackground()) {
                    EventLogger2.logFeature(mContext, "PhotoGridManager", "SaveFeature", "Text/Background");
                }
                if (GraphicsItemHelper2.hasTextOutline()) {
                    EventLogger2.logFeature(mContext, "PhotoGridManager", "SaveFeature", "Text/Outline");
                }
                if (GraphicsItemHelper2.hasTextShadow()) {
                    EventLogger2.logFeature(mContext, "PhotoGridManager", "SaveFeature", "Text/Shadow");
                }
                // 调整：如果有，需要进一步记录调整的属性变化
                c_2 filterAdjuster = GraphicsItemHelper2.getFilterAdjuster();
                // With an adjuster present, its values are logged as FilterProperty labels, and
                // each getter below that returns true adds a Save_Feature_Adjust event; the Adjust
                // event under the prefix is skipped when y() returns true.
                if (filterAdjuster != null) {
                    if (!filterAdjuster.y()) {
                        EventLogger.logEvent(mContext, prefix, "Adjust");
                    }
                    EventLogger2.logFeature(mContext, "PhotoGridManager", "SaveFeature", "FilterProperty/Alpha-" + filterAdjuster.t());
                    EventLogger2.logFeature(mContext, "PhotoGridManager", "SaveFeature", "FilterProperty/Brightness-" + filterAdjuster.c());
                    EventLogger2.logFeature(mContext, "PhotoGridManager", "SaveFeature", "FilterProperty/Contrast-" + filterAdjuster.d());
                    EventLogger2.logFeature(mContext, "PhotoGridManager", "SaveFeature", "FilterProperty/Fade-" + filterAdjuster.j());
                    EventLogger2.logFeature(mContext, "PhotoGridManager", "SaveFeature", "FilterProperty/Grain-" + filterAdjuster.n());
                    EventLogger2.logFeature(mContext, "PhotoGridManager", "SaveFeature", "FilterProperty/Highlights-" + filterAdjuster.k());
                    EventLogger2.logFeature(mContext, "PhotoGridManager", "SaveFeature", "FilterProperty/HighlightsTint-" + filterAdjuster.q());
                    EventLogger2.logFeature(mContext, "PhotoGridManager", "SaveFeature", "FilterProperty/HighlightsTintColor-" + filterAdjuster.s());
                    EventLogger2.logFeature(mContext, "PhotoGridManager", "SaveFeature", "FilterProperty/Hue-" + filterAdjuster.e());
                    EventLogger2.logFeature(mContext, "PhotoGridManager", "SaveFeature", "FilterProperty/LightAlpha-" + filterAdjuster.g());

                    EventLogger2.logFeature(mContext, "PhotoGridManager", "SaveFeature", "FilterProperty/Shadows-" + filterAdjuster.l());
                    EventLogger2.logFeature(mContext, "PhotoGridManager", "SaveFeature", "FilterProperty/ShadowsTint-" + filterAdjuster.p());
                    EventLogger2.logFeature(mContext, "PhotoGridManager", "SaveFeature", "FilterProperty/ShadowsTintColor-" + filterAdjuster.r());
                    EventLogger2.logFeature(mContext, "PhotoGridManager", "SaveFeature", "FilterProperty/Sharpen-" + filterAdjuster.o());
                    EventLogger2.logFeature(mContext, "PhotoGridManager", "SaveFeature", "FilterProperty/Vignette-" + filterAdjuster.m());
                    EventLogger2.logFeature(mContext, "PhotoGridManager", "SaveFeature", "FilterProperty/Warmth-" + filterAdjuster.h());
                    // A non-null name from a() is logged as a material, like the item labels
                    // above.
                    if (filterAdjuster.a() != null) {
                        EventLogger.logEvent(mContext, "Save_Feature_Material", filterAdjuster.a());
                    }
                    if (filterAdjuster.A()) {
                        EventLogger.logEvent(mContext, "Save_Feature_Adjust", "Brightness");
                    }
                    if (filterAdjuster.N()) {
                        EventLogger.logEvent(mContext, "Save_Feature_Adjust", "Alpha");
                    }
                    if (filterAdjuster.J()) {
                        EventLogger.logEvent(mContext, "Save_Feature_Adjust", "Contrast");
                    }
                    if (filterAdjuster.D()) {
                        EventLogger.logEvent(mContext, "Save_Feature_Adjust", "Fade");
                    }
                    if (filterAdjuster.F()) {
                        EventLogger.logEvent(mContext, "Save_Feature_Adjust", "Grain");
                    }
                    if (filterAdjuster.K()) {
                        EventLogger.logEvent(mContext, "Save_Feature_Adjust", "Highlights");
                    }
                    if (filterAdjuster.I()) {
                        EventLogger.logEvent(mContext, "Save_Feature_Adjust", "HighlightsTint");
                    }
                    if (filterAdjuster.B()) {
                        EventLogger.logEvent(mContext, "Save_Feature_Adjust", "Hue");
                    }
                    if (filterAdjuster.M()) {
                        EventLogger.logEvent(mContext, "Save_Feature_Adjust", "Saturation");
                    }
                    if (filterAdjuster.L()) {
                        EventLogger.logEvent(mContext, "Save_Feature_Adjust", "Shadows");
                    }
                    if (filterAdjuster.H()) {
                        EventLogger.logEvent(mContext, "Save_Feature_Adjust", "ShadowsTint");
                    }
                    if (filterAdjuster.G()) {
                        EventLogger.logEvent(mContext, "Save_Feature_Adjust", "Sharpen");
                    }
                    if (filterAdjuster.E()) {
                        EventLogger.logEvent(mContext, "Save_Feature_Adjust", "Vignette");
                    }
                    if (filterAdjuster.C()) {
                        EventLogger.logEvent(mContext, "Save_Feature_Adjust", "Warmth");
                    }
                }

                // Grid count, layout name with template variant, and ratio name close the log,
                // each sent to both loggers.
                EventLogger2.logFeature(mContext, "PhotoGridManager", "SaveFeature", "Collage" + ":" + GraphicsItemHelper2.getGridCount());
                EventLogger.logEvent(mContext, "Save_Feature_GridCount", String.valueOf(GraphicsItemHelper2.getGridCount()));
                EventLogger2.logFeature(mContext, "PhotoGridManager", "SaveFeature", "Template:" + GraphicsItemHelper2.getLayoutName(mContext, GraphicsItemHelper2.getGridCount()) + ":" + GraphicsItemHelper2.getTemplateVariant(mContext));
                EventLogger.logEvent(mContext, "Save_Feature_Layout", GraphicsItemHelper2.getLayoutName(mContext, GraphicsItemHelper2.getGridCount()));
                EventLogger2.logFeature(mContext, "PhotoGridManager", "SaveFeature", "TemplateRatioXY:" + GraphicsItemHelper2.getRatioName(mContext, GraphicsItemHelper2.isSingleMode()));
                EventLogger.logEvent(mContext, "Save_Feature_Ratio", String.valueOf(GraphicsItemHelper2.getRatioName(mContext, GraphicsItemHelper2.isSingleMode())));
                // The field is set before the task is queued, so isSaveCancelled sees a live task
                // once drawing starts.
                mSaveImageTask = new SaveTask();
                mSaveImageTask.executeOn(executor);
            } else if (mSaveCallback != null) {
                if (FileUtils.exists(mSavedImagePath)) {
                    mSaveCallback.onComplete(0, mSavedImagePath);
                } else {
                    mSaveCallback.onComplete(263, mSavedImagePath);
                }
                mSaveCallback = null;
            }
        }
    }

    /**
     * 保存图片
     */
    private int saveImage(String saveImagePath) {
        // Returns a result code: 256 when no SD card is mounted, 257 when StorageUtils reports too
        // little space, 0 when some size saves, 261 when every size in PathBuilder.SAVE_SIZES
        // failed, and 260 when an exception escapes outside the size loop.
        try {
            if (!StorageUtils.isSdCardMounted()) {
                LogUtils.log("PhotoGridManager", "保存图片时发现SD卡未挂载");
                return 256;
            }

            if (!StorageUtils.hasEnoughSpace(AppPreferences.getSavePath(mContext), 10L)) {
                LogUtils.log("PhotoGridManager", "保存图片时发现没有充分的磁盘空间");
                return 257;
            }
            // The ratio index is written back and the save sizes prepared before any size is
            // tried.
            GraphicsItemHelper2.setRatioIndex(GraphicsItemHelper2.getRatioIndex());
            GraphicsItemHelper2.prepareSaveSizes();
            int index;
            // 逐级降低保存尺寸，直到保存成功
            for (index = 0; index < PathBuilder.SAVE_SIZES.length; index++) {
                // Each size is tried in array order; a non-zero code or any throwable moves on to
                // the next. With three sizes where the first throws OutOfMemoryError and the
                // second returns 0, the result is 0 after two tries; if all three fail, index ends
                // at 3 and 261 comes back.
                try {
                    int saveImageState = saveImageWithSize(PathBuilder.SAVE_SIZES[index], saveImagePath);
                    if (saveImageState == 0) {
                        LogUtils.log("PhotoGridManager", "成功：保存图片");
                        return saveImageState;
                    }
                } catch (OutOfMemoryError e) {
                    MemoryUtils.logOom("PhotoGridManager");
                } catch (Exception e) {
                    AppUtils.reportError(e);
                } catch (Throwable e) {
                    AppUtils.reportError(e);
                }
            }
            // The loop only ends without a return once index reaches the length, so this check
            // holds whenever it is reached; the 260 below comes only from the outer catch.
            if (index == PathBuilder.SAVE_SIZES.length) {
                LogUtils.log("PhotoGridManager", "失败：保存图片时降级到最小也发生OOM");
                return 261;
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportError(e);
            AppUtils.reportError(e);
        }
        LogUtils.log("PhotoGridManager", "失败：保存图片时发生其他异常");
        return 260;
    }

    private int saveImageWithSize(int size, String saveImagePath) {
        // Draws the collage into a bitmap sized from the canvas size and this size step, then
        // encodes it to the path. Returns 0 on success, and also when the save was cancelled
        // before the bitmap was made; returns 260 when encoding fails. A null size or a failed
        // bitmap becomes a thrown error, which saveImage catches before trying the next size.
        LogUtils.log("PhotoGridManager", "SaveImageWithSize=" + size);
        LogUtils.log("PhotoGridManager", "保存图片-期望大小：" + size);
        Point point = PathBuilder.getSaveImageSize(GraphicsItemHelper2.getCanvasSize(), size);
        if (point == null) {
            throw new InvalidParameterException("ImageSize is null");
        }
        LogUtils.log("PhotoGridManager", "保存图片-结果大小：[宽，高]=[" + point.x + ", " + point.y + "]");
        if (!isSaveCancelled()) {
            Bitmap bitmap = Bitmap.createBitmap(point.x, point.y, Bitmap.Config.ARGB_8888);
            // Turned into OutOfMemoryError so saveImage moves on to the next size the same way it
            // does for a real one.
            if (bitmap == null) {
                throw new OutOfMemoryError("createbitmap == null");
            }
            try {
                if (mSaveCallback != null) {
                    // Progress 5 marks the blank bitmap; drawItems reports from 5 up to 95.
                    mSaveCallback.onProgress(5);
                }
                drawItems(bitmap);
                System.gc();
            } catch (OutOfMemoryError e) {
                // The bitmap is freed before rethrowing, so the next attempt has its memory.
                BitmapRecycler.recycle(bitmap);
                System.gc();
                throw e;
            }
            try {
                // A false return or an exception from the encoder gives 260. saveImage treats that
                // as a failure and moves on to the next size. A save cancelled while drawing
                // writes nothing.
                if (!isSaveCancelled() && !TurboJpegEngine.saveBitmap(bitmap, saveImagePath)) {
                    return 260;
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.reportError(e);
                return 260;
            } finally {
                // Runs on success, failure and exception alike, so the bitmap never outlives the
                // attempt.
                bitmap.recycle();
            }
            System.gc();
        }
        return 0;
    }

    /**
     * 将所有可见的图元绘制到位图上，进度在 5 到 95 之间
     */
    private int drawItems(Bitmap bitmap) {
        // Progress weights: each visible item counts 1, except the grid, which counts its image
        // count plus 1 and reports its own progress within that share. total takes the grid's 1
        // out of the visible count and adds its weight. With a visible grid of 4 photos and two
        // more visible items, gridWeight is 5 and total is 2 + 5 = 7; a grid drawn first covers 5
        // to about 69, then the items report 82 and 95.
        int visibleCount = 0;
        for (GraphicItem item : GraphicsItemHelper.getInstance().items) {
            visibleCount = item.isVisible() ? visibleCount + 1 : visibleCount;
        }
        // Cast without a null check, so a grid container must exist when a save runs.
        int gridWeight = ((GridContainerItem) GraphicsItemHelper.getInstance().gridContainer).getImageCount() + 1;
        int total = visibleCount - 1 + gridWeight;
        int drawn = 0;
        for (GraphicItem item : GraphicsItemHelper.getInstance().items) {
            // Checked before each item; a cancel stops drawing between items, and the encoder step
            // then writes nothing.
            if (isSaveCancelled()) {
                break;
            }
            // The lock is taken per item, so cancel and resetGridState can free graphics between
            // items but not during one.
            synchronized (PhotoGridManager.class) {
                if (item.isVisible()) {
                    if (item instanceof GridContainerItem) {
                        ((GridContainerItem) item).drawToBitmap(bitmap, mSaveCallback,
                                (float) drawn / total * 90.0F + 5.0F, (float) gridWeight / total * 90.0F);
                        drawn += gridWeight;
                    } else {
                        item.draw(bitmap);
                        drawn++;
                        if (mSaveCallback != null) {
                            mSaveCallback.onProgress((int) ((float) drawn / total * 90.0F + 5.0F));
                        }
                    }
                }
            }
        }
        return 0;
    }

    /** Only a save task calls this: cancel() has then cleared the field or marked the task. */
    private boolean isSaveCancelled() {
        return mSaveImageTask == null || mSaveImageTask.isCancelled();
    }

    /**
     * 保存任务
     */
    private final class SaveTask extends AsyncTaskBase {

        /**
         * Runs the save and logs its outcome under a label for the current mode (null when no mode
         * matches); cancellation is logged ahead of the result code. Graphics are freed here only
         * when not cancelled, since cancel frees them itself when it stops a save.
         */
        @Override
        protected final Object doInBackground(Object[] params) {
            int saveState = saveImage(mSavedImagePath);

            String finalMode = null;
            if (AppConfig.isTemplateMode()) {
                finalMode = "Save_Result_Template";
            } else if (AppConfig.isEditMode()) {
                finalMode = "Save_Result_Edit";
            } else if (AppConfig.isCollageMode()) {
                finalMode = "Save_Result_Grid";
            }

            if (isCancelled()) {
                EventTracker.logEvent(mContext, "ImageEdit", "Save", "Result/Cancelled");
                EventLogger.logEvent(mContext, finalMode, "Cancelled");
            } else if (saveState == 0) {
                EventTracker.logEvent(mContext, "ImageEdit", "Save", "Result/Success");
                EventLogger.logEvent(mContext, finalMode, "Success");
            } else {
                EventTracker.logEvent(mContext, "ImageEdit", "Save", "Result/Failed");
                EventLogger.logEvent(mContext, finalMode, "Failed");
            }

            if (!isCancelled()) {
                releaseGraphics();
            }

            return saveState;
        }

        /**
         * Delivers progress 100 and the result code once, then drops the callback; a cancelled
         * save reports nothing.
         */
        @Override
        protected final void onPostExecute(Object result) {
            Integer value = (Integer) result;
            if (!isCancelled() && mSaveCallback != null) {
                mSaveCallback.onProgress(100);
                mSaveCallback.onComplete(value, mSavedImagePath);
                mSaveCallback = null;
            }
        }
    }

    /**
     * 加载图片任务
     */
    private final class LoadGridTask extends AsyncTaskBase {
        /**
         * When given, the caller's list itself is stored, so the constructor's padding adds to
         * that list.
         */
        private List<String> paths;
        /**
         * Point arrays handed to the grid: from the template when one is given, else the caller's,
         * and onPreExecute makes default ones when still null.
         */
        PointF[][] points;
        /**
         * Template being loaded; null for a plain collage, which skips the billing, sticker and
         * text steps.
         */
        private StoreTemplateItem frameBean;
        /**
         * Chooses reloadImages over loadImages; a pending crop on a single photo forces it back to
         * false.
         */
        private boolean reload;
        private GridLoadCallback callback;
        /**
         * Whether the template's stickers and texts are added after loading.
         */
        private boolean loadFrame;
        /**
         * Second half of the template's FrameLayoutUtils result, passed to the grid with the frame
         * image path.
         */
        private ArrayList<String> frameItems;
        /**
         * Template package folder under the save path's .frame directory, ending in '/'; the frame
         * image, sticker names and font names are resolved against it.
         */
        private String basePath;
        private String framePngPath;

        /**
         * With a template, a null path list becomes empty, the frame layout is set (single when
         * the template holds one image), points and frame items come from the template, and paths
         * are padded with the default image path until there is one per point array. A template
         * with 3 point arrays and 1 path gets 2 default paths. Without a template the caller's
         * points are used.
         */
        public LoadGridTask(List<String> paths, PointF[][] pfs,
                StoreTemplateItem storeTemplateItem,
                boolean isReload, GridLoadCallback callback, boolean loadFrame) {
            reload = isReload;
            this.paths = paths;
            this.callback = callback;
            this.loadFrame = loadFrame;
            if (storeTemplateItem != null) {
                if (this.paths == null) {
                    this.paths = new ArrayList<>();
                }

                this.frameBean = storeTemplateItem;
                GraphicsItemHelper2.setFrameLayout(mContext, frameBean.iconSize.getSizeKind(), frameBean.imageCount == 1);

                basePath = AppPreferences.getSavePath(mContext) + "/.frame/" + frameBean.packageName + "/";
                framePngPath = basePath + "frame.png";

                Pair<PointF[][], ArrayList<String>> pair = FrameLayoutUtils.getFramePoints(storeTemplateItem);
                this.points = pair.first;
                frameItems = pair.second;

                while (this.points.length > this.paths.size()) {
                    this.paths.add(DimensionUtils.getDefaultImagePath(mContext));
                }

            } else {
                this.points = pfs;
            }
        }

        /**
         * Stops later callbacks; the cancelled-load runnable checks again because it may run after
         * this.
         */
        public final void clearCallback() {
            callback = null;
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            return loadInBackground();
        }

        /**
         * Clears mLoading even when loading failed; finishing is reported only while
         * GraphicsItemHelper2 has loading enabled.
         */
        @Override
        protected final void onPostExecute(Object loadResult) {
            LogUtils.log("PhotoGridManager", "execute result, initResult: " + loadResult);
            mLoading = false;

            if (callback != null) {
                if (GraphicsItemHelper2.isLoadEnabled()) {
                    callback.onProgress(100);
                    callback.onLoadFinished();
                }
            }
        }

        /**
         * Puts the paths into the grid before the background load: the helper is prepared, the
         * grid's images are cleared, and for more than one path a saved layout's indexes are
         * restored. Ends with onSingleImage, true for zero or one path but false for null paths,
         * and progress 15.
         */
        @Override
        protected final void onPreExecute() {
            LogUtils.log("PhotoGridManager", "onPreExecute--" + "Start execute LoadGridImageItemTask");
            GraphicsItemHelper graphicsItemHelper = GraphicsItemHelper.getInstance();
            graphicsItemHelper.prepare();
            GridContainerItem gridContainerItem = (GridContainerItem) graphicsItemHelper.gridContainer;

            // Nothing goes into the grid unless GraphicsItemHelper2 reports it ready.
            if (GraphicsItemHelper2.isGridReady(gridContainerItem)) {
                // clear images
                gridContainerItem.clearImages();
                // setGridInfo
                if (paths != null && paths.size() > 0) {
                    if (paths.size() > 1) {
                        // Select from last save layout
                        if (gridContainerItem.hasSavedLayout()) {
                            int lastIndexX = GraphicsItemHelper2.getSavedIndexX(mContext);
                            int lastIndexY = GraphicsItemHelper2.getSavedIndexY(mContext);
                            // The second index is restored only when the first one was saved.
                            if (lastIndexX != -1) {
                                gridContainerItem.setFirstIndex(lastIndexX);
                                if (lastIndexY != -1) {
                                    gridContainerItem.setSecondIndex(lastIndexY);
                                }
                            }
                        }
                        gridContainerItem.setLayoutDirty(false);
                        // Reset to -1 so the saved layout applies to this load only.
                        GraphicsItemHelper2.setSavedIndexes(mContext, -1, -1);
                    }

                    List<String> pathList = new ArrayList<>();
                    String offlinePath;
                    // Paths starting with android.resource are kept; any other is replaced by a
                    // local copy when copyCloudImageToFile returns a path, and kept as given when
                    // it returns null.
                    for (String path : paths) {
                        if (path.startsWith("android.resource")) {
                            pathList.add(path);
                        } else {
                            offlinePath = AppUtils.copyCloudImageToFile(mContext, Uri.parse(path));
                            if (offlinePath != null) {
                                pathList.add(offlinePath);
                            } else {
                                pathList.add(path);
                            }
                        }
                    }
                    PointF[][] pfs = points;
                    // No points from the template or the caller: default ones sized by the number
                    // of paths.
                    if (pfs == null) {
                        pfs = FrameLayoutUtils.createDefaultPoints(paths.size());
                    }
                    gridContainerItem.loadGridContent(pathList, pfs, frameItems, framePngPath);

                    LogUtils.log("PhotoGridManager", "setGridInfo, Photo paths size= " + pathList.size() + ", Pfs.length=" + pfs.length);
                }
            }
            if (callback != null) {
                callback.onSingleImage(paths != null && paths.size() <= 1);
                callback.onProgress(15);
            }
        }

        /**
         * Loads the grid's bitmaps, then, for a template with loadFrame set, records the billing
         * state and adds the template's stickers and texts. Returns false when there is no grid,
         * when cancelled at the start, or when loading fails even after the OOM retry.
         */
        private Boolean loadInBackground() {
            LogUtils.log("PhotoGridManager", "doInBackground--" + "Start execute LoadGridImageItemTask");
            GraphicsItemHelper graphicsItemHelper = GraphicsItemHelper.getInstance();
            GridContainerItem gridContainerItem = (GridContainerItem) graphicsItemHelper.gridContainer;

            boolean initResult = false;
            if (gridContainerItem != null) {
                if (isCancelled()) {
                    LogUtils.log("PhotoGridManager", "LoadGridImageItemTask cancelled and return false");
                    return false;
                }
                // A pending crop filter applies only to a single photo: padding goes to 0,
                // mirroring and the matrix are reset, and reload is turned off so the images load
                // fresh. The filter is dropped afterwards whether or not the photo was single, so
                // it acts on one load at most.
                if (gridContainerItem.isCropApplied() && mISCropFilter != null) {
                    LogUtils.log("PhotoGridManager", "doInBackground--" + "setCropFilter");
                    ImageItem image = gridContainerItem.getFirstImage();
                    boolean single = GraphicsItemHelper2.isSingleImage(image);
                    if (single) {
                        reload = false;
                        gridContainerItem.setPadding(0.0F);
                        gridContainerItem.setCropFilter(mISCropFilter);
                        image.setCropFilter(mISCropFilter);
                        image.setPadding(0.0F);
                        image.setMirrorH(false);
                        image.setMirrorV(false);
                        image.getMatrix().reset();
                        image.updateMatrix();
                        // With a frame, the photo is refit after the reset.
                        if (GraphicsItemHelper2.hasFrame()) {
                            image.setScaleMode(2);
                            image.applyFit();
                        }
                    }
                    mISCropFilter = null;
                }
                try {
                    if (!reload) {
                        // 15 is where the image-loading progress starts, matching the value sent
                        // by onPreExecute.
                        initResult = gridContainerItem.loadImages(callback, 15);
                        LogUtils.log("PhotoGridManager", "GridContainerItem.init result: " + initResult);
                    } else {
                        initResult = gridContainerItem.reloadImages(callback, 15);
                        LogUtils.log("PhotoGridManager", "GridContainerItem.reloadImage result: " + initResult);
                    }
                } catch (OutOfMemoryError e) {
                    // On OutOfMemoryError the grid's bitmaps are freed and the matching after-OOM
                    // load is tried once; its result becomes the task result.
                    gridContainerItem.recycle();
                    System.gc();
                    LogUtils.log("PhotoGridManager", DimensionUtils.getStackTraceString(e));
                    if (!initResult) {
                        if (reload) {
                            initResult = gridContainerItem.reloadAfterOom();
                        } else {
                            initResult = gridContainerItem.loadAfterOom();
                        }
                    }
                    LogUtils.log("PhotoGridManager", "occur OOM but again load, initResult:" + initResult);
                }
                // onLoaded runs only after a successful load.
                if (initResult) {
                    gridContainerItem.onLoaded();
                }
            }
            LogUtils.log("PhotoGridManager", "mFrameBean = " + frameBean + ", mLoadFrame = " + loadFrame);
            if (frameBean != null && loadFrame) {
                // AppConfig.frameBean keeps this template only when the billing pref for its
                // package is true and isSubscribePro is false; otherwise it is cleared.
                boolean isPro = BillingPrefs.getBooleanPref(mContext, frameBean.packageName) && !BillingPrefs.isSubscribePro(mContext);
                if (isPro) {
                    AppConfig.frameBean = frameBean;
                } else {
                    AppConfig.frameBean = null;
                }
                if (frameBean.stickerItems != null && frameBean.stickerItems.size() > 0) {
                    StickerItem stickerItem;
                    // Each named sticker spans the canvas rect and is placed by percents of it. On
                    // a 1000 by 800 rect, left 10, top 20 and right 60 give left 100, top 160 and
                    // a width factor of (60 - 10) / 100 = 0.5. A sticker whose uri cannot be built
                    // or whose load fails is skipped.
                    for (StickerPlacement sticker : frameBean.stickerItems) {
                        if (!TextUtils.isEmpty(sticker.name)) {
                            stickerItem = new StickerItem();
                            Rect rect = getRect();
                            stickerItem.setWidth(rect.width());
                            stickerItem.setHeight(rect.height());
                            Uri uri = ListUtils.toUri(basePath + sticker.name);
                            if (uri != null) {
                                stickerItem.setLeft((int) (rect.width() * sticker.left / 100.0f));
                                stickerItem.setTop((int) (rect.height() * sticker.top / 100.0f));
                                if (stickerItem.loadSticker(uri, (sticker.right - sticker.left) / 100f)) {
                                    stickerItem.initSticker();
                                    GraphicsItemHelper2.addGraphicItem(stickerItem);
                                    // Each added sticker marks the collage dirty; the texts below
                                    // do not.
                                    GraphicsItemHelper2.setDirty(true);
                                }
                            }
                        }
                    }
                }
                if (frameBean.textItems != null && frameBean.textItems.size() > 0) {
                    for (StoreTextItem text : frameBean.textItems) {
                        // Texts are placed the same way; an entry with empty text is skipped.
                        if (!TextUtils.isEmpty(text.text)) {
                            TextItem textItem = new TextItem();
                            textItem.setText(text.text);
                            Rect rect = getRect();
                            textItem.setWidth(rect.width());
                            textItem.setHeight(rect.height());

                            textItem.setLeft((int) (rect.width() * text.left / 100.0f));
                            textItem.setTop((int) (rect.height() * text.top / 100.0f));

                            textItem.setLineCount(2);
                            textItem.initText();
                            if (!TextUtils.isEmpty(text.textAlignment)) {
                                // textAlignment must be a Layout.Alignment constant name; valueOf
                                // throws IllegalArgumentException for any other, as parseColor
                                // does for an unknown color below.
                                textItem.setAlignment(Layout.Alignment.valueOf(text.textAlignment));
                            }
                            textItem.setTextSize(text.textSize);
                            if (!TextUtils.isEmpty(text.textColor)) {
                                textItem.setTextColor(Color.parseColor(text.textColor));
                            }
                            if (!TextUtils.isEmpty(text.font)) {
                                // A font file inside the template folder wins; otherwise the font
                                // value is passed to FontUtils as given.
                                if (FileUtils.exists(basePath + text.font)) {
                                    textItem.setTypeface(FontUtils.loadTypeface(mContext, basePath + text.font));
                                    textItem.setFontPath(basePath + text.font);
                                } else {
                                    textItem.setTypeface(FontUtils.loadTypeface(mContext, text.font));
                                    textItem.setFontPath(text.font);
                                }
                            }
                            textItem.finishText();
                            GraphicsItemHelper2.addGraphicItem(textItem);
                        }
                    }
                }
            }
            LogUtils.log("PhotoGridManager", "Finished execute LoadGridImageItemTask");
            // A cancelled load still reports finishing, posted to the main thread; the callback is
            // checked again there because clearCallback may have run in between.
            if (isCancelled()) {
                LogUtils.log("PhotoGridManager", "Finished execute LoadGridImageItemTask : Cancelled");
                if (callback != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onProgress(100);
                                callback.onLoadFinished();
                            }
                        }
                    });
                }
            }
            return initResult;
        }
    }

    /**
     * Load progress in call order: onTotal from loadPhotoGrid with the path count or -1,
     * onSingleImage and onProgress(15) from onPreExecute, further progress from the grid's load,
     * then onProgress(100) and onLoadFinished.
     */
    public interface GridLoadCallback {
        void onLoadFinished();

        void onTotal(int total);

        void onProgress(int percent);

        void onSingleImage(boolean singleImage);
    }

    /**
     * 图片保存请求
     */
    public interface SaveRequest {
        /**
         * Folder and name are read only when no save path was set; isCollageMode only picks the
         * label of the SaveFromShare event.
         */
        String getSaveName();

        String getSaveFolder();

        boolean isCollageMode();
    }

    /**
     * 图片保存回调
     */
    public interface SaveCallback {
        /**
         * Progress runs 0 at the request, 5 on a blank bitmap, up to 95 while drawing, and 100
         * just before onComplete.
         */
        void onProgress(int percent);

        /**
         * result is 0 on success or one of 256, 257, 260, 261 and 263 from the paths above;
         * saveFilePath is the target path either way.
         */
        void onComplete(int result, String saveFilePath);
    }
}
