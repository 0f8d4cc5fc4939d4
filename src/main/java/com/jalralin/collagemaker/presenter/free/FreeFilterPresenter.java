/*
 * Drives the filter page for free-layout photos. On entry it locks selection and dragging and
 * calls setFilterHidden(true) when there is a photo to filter; on exit it reverses this and clears
 * the selection. loadFilter picks the selected photo, or else the first one, and gives the view
 * that photo's filter type and c_2, plus a thumbnail. The thumbnail comes from ThumbnailCache or
 * is decoded by a BitmapLoadTask and then cached. applyFilter changes the selected photo, or every
 * photo when none is selected. restoreFilter resets one given photo, or all photos when it gets
 * null.
 */
package com.jalralin.collagemaker.presenter.free;

import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Toast;

import com.jalralin.baseutils.cache.ThumbnailCache;
import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.baseutils.utils.ListUtils;
import com.jalralin.collagemaker.activity.ImageFreeActivity;
import com.jalralin.collagemaker.mvp.freeview.FilterView;
import com.jalralin.collagemaker.share.BitmapRecycler;
import com.jalralin.collagemaker.filter.ISGPUFilter;
import com.jalralin.collagemaker.photoproc.freeitem.BitmapLoadTask;
import com.jalralin.collagemaker.photoproc.freeitem.FreeItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicsItemHelper;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicsItemHelper2;
import jp.co.cyberagent.android.gpuimage.a.c_2;

public final class FreeFilterPresenter extends ImageFreePresenter<FilterView> {
    /**
     * Path of the photo whose thumbnail was last handed to the view. loadFilter compares against
     * it to skip reloading, and sets it to null when it builds no thumbnail.
     */
    private String filterPath;
    /**
     * Field initialisers run after the superclass constructor returns, so this uses whatever
     * context the base class holds at that point.
     */
    private ThumbnailCache thumbnailCache = ThumbnailCache.getInstance(this.context);

    @Override
    public final String getTag() {
        return "FreeFilterPresenter";
    }

    public FreeFilterPresenter(ImageFreeActivity activity) {
        super(activity);
    }

    @Override
    public final boolean isCloseOnBack() {
        return false;
    }

    /**
     * The editor call needs a photo to exist. Selection and dragging are switched off whether or
     * not there is one.
     */
    public final void onEnterFilterMode() {
        if (getFilterTarget() != null) {
            freeItemEditor.setFilterHidden(true);
        }
        GraphicsItemHelper.getInstance().setSelectEnabled(false);
        GraphicsItemHelper.getInstance().setDragEnabled(false);
        this.mView.refreshBatch();
    }

    public final void onExitFilterMode() {
        LogUtils.log("FreeFilterPresenter", "processDestroy filter presenter");
        if (getFilterTarget() != null) {
            freeItemEditor.setFilterHidden(false);
        }
        GraphicsItemHelper.getInstance().setSelectEnabled(true);
        GraphicsItemHelper.getInstance().setDragEnabled(true);
        GraphicsItemHelper2.clearSelection();
        this.mView.refreshBatch();
    }

    /**
     * Does nothing when there are no photos. A photo without a filter is treated as type 0 with a
     * new c_2. A thumbnail is built only when the photo already has a filter applied or is the
     * only photo. Otherwise filterPath is reset and the view gets a null key and a null bitmap.
     * For example, with three unfiltered photos the null branch runs, while a single photo gets a
     * thumbnail.
     */
    public final void loadFilter() {
        LogUtils.log("TesterLog-Filter", "开始加载或更新滤镜界面");
        if (GraphicsItemHelper2.getFreeItems().size() > 0) {
            FreeItem freeItem;
            if ((GraphicsItemHelper2.getSelectedItem() instanceof FreeItem))
                freeItem = (FreeItem) GraphicsItemHelper2.getSelectedItem();
            else
                freeItem = GraphicsItemHelper2.getFreeItems().get(0);
            ISGPUFilter filter = freeItem.getFilter();
            // The same image is still loaded, so only the filter settings are passed on
            if ((freeItem.mFilterApplied) && (this.filterPath != null) && (this.filterPath.equalsIgnoreCase(freeItem.getImageSource().getPath()))) {
                LogUtils.log("TesterLog-Filter", "滤镜Path相同，不重复加载");
                byte filterType = 0;
                if (filter != null) {
                    filterType = filter.getFilterType();
                }
                c_2 adjuster;
                if (filter == null) {
                    adjuster = new c_2();
                } else {
                    adjuster = filter.getAdjuster();
                }
                this.mView.onFilterSelected(filterType, adjuster);
            } else {
                byte filterType;
                c_2 filterAdjuster;
                if (filter == null) {
                    filterType = 0;
                } else {
                    filterType = filter.getFilterType();
                }
                if (filter == null) {
                    filterAdjuster = new c_2();
                } else {
                    filterAdjuster = filter.getAdjuster();
                }
                if ((freeItem.mFilterApplied) || (GraphicsItemHelper2.getFreeItems().size() == 1)) {
                    this.filterPath = freeItem.getImageSource().getPath();
                    // The path is copied into a final local because the callback runs later. The
                    // thumbnail is therefore cached under the path of this request, even if
                    // filterPath changes in the meantime.
                    final String path = this.filterPath;
                    final Uri uri = ListUtils.toUri(this.filterPath);
                    Bitmap cachedBitmap = this.thumbnailCache.get(this.filterPath);
                    if (BitmapRecycler.isBitmapValid(cachedBitmap)) {
                        // On a cache hit the cached bitmap is used directly. The key prefix is the
                        // URI's encoded path plus an underscore, the same prefix the async branch
                        // uses.
                        this.mView.onAdapterCreated(this.thumbnailCache, uri.getEncodedPath() + "_", filterType, filterAdjuster, cachedBitmap);
                        this.mView.refreshBatch();
                    } else {
                        // On a cache miss, the bitmap is decoded asynchronously at the item's load
                        // size. The callback builds the thumbnail, caches it under this item's
                        // path and updates the view. A null bitmap is reported as out of memory.
                        // refreshBatch runs in both cases.
                        new BitmapLoadTask(context, freeItem.getLoadSize(), new BitmapLoadTask.OnBitmapLoadListener() {
                            @Override
                            public final void onBitmapLoaded(Bitmap bitmap) {
                                byte type = 0;
                                if (bitmap != null) {
                                    LogUtils.log("TesterLog-Filter", "启动滤镜界面");
                                    Bitmap thumbnail = com.jalralin.collagemaker.share.ViewUtils.createThumbnail(context, bitmap);
                                    if (filter != null) {
                                        type = filter.getFilterType();
                                    }
                                    c_2 adjuster = filter != null ? filter.getAdjuster() : new c_2();
                                    LogUtils.log("FreeFilterPresenter", "loadImageForFilter-thumbnailBmp:" + thumbnail);
                                    thumbnailCache.put(path, thumbnail);
                                    mView.onAdapterCreated(thumbnailCache, uri.getEncodedPath() + "_", type, adjuster, thumbnail);
                                } else {
                                    LogUtils.log("TesterLog-Filter", "启动滤镜界面时发生-OOM异常");
                                    Toast.makeText(context, "oom while loading image for filter", Toast.LENGTH_SHORT).show();
                                }
                                mView.refreshBatch();
                            }
                        }).execute(new Uri[]{uri});
                    }
                } else {
                    filterPath = null;
                    mView.onAdapterCreated(thumbnailCache, null, filterType, filterAdjuster, null);
                }
            }
        }
    }

    /**
     * Tab 0 calls setFilterVisible(false). Tab 1, when the editor is not in filter mode, clears
     * the filter selection if there is no current item or that item has no filter applied, and
     * then calls setFilterVisible(true). Other tab values do nothing.
     */
    public final void onFilterTabChanged(int tab) {
        switch (tab) {
            case 0:
                if (freeItemEditor != null) {
                    freeItemEditor.setFilterVisible(false);
                }
                break;
            case 1:
                if (!this.freeItemEditor.isFilterMode()) {
                    GraphicItem selectedItem = this.freeItemEditor.getCurrentGraphicItem();
                    boolean filterApplied = selectedItem != null
                            ? selectedItem.mFilterApplied : false;
                    if (filterApplied == false) {
                        this.freeItemEditor.clearFilterSelection();
                        this.mView.refreshBatch();
                    }
                }
                this.freeItemEditor.setFilterVisible(true);
        }
    }

    /**
     * With a photo selected, only that photo gets the type and the c_2, and it is rendered again
     * at once. With no photo selected, every photo takes the same values and the activity's
     * refreshFilters is called instead of a per-item redraw.
     */
    public final void applyFilter(int filterType, c_2 adjuster) {
        LogUtils.log("TesterLog-Filter", "图片滤镜类型应用处理");
        LogUtils.log("FreeFilterPresenter", "processFilterSelected");
        if ((GraphicsItemHelper2.getSelectedItem() instanceof FreeItem)) {
            FreeItem freeItem = (FreeItem) GraphicsItemHelper2.getSelectedItem();
            // The cast keeps only the low 8 bits of the int, so 300 becomes 44.
            freeItem.getFilter().setFilterType((byte) filterType);
            freeItem.getFilter().setAdjuster(adjuster);
            applyFilterToItem(freeItem);
        } else {
            for (FreeItem freeItem : GraphicsItemHelper2.getFreeItems()) {
                freeItem.getFilter().setFilterType((byte) filterType);
                freeItem.getFilter().setAdjuster(adjuster);
            }
            mActivity.refreshFilters();
        }
    }

    /**
     * A non-null argument resets just that photo and redraws it. Null resets every photo, giving
     * each its own new c_2, and then calls the activity's refreshFilters. Type 0 is also the value
     * loadFilter uses for a photo with no filter.
     */
    public final void restoreFilter(FreeItem freeItem) {
        LogUtils.log("FreeFilterPresenter", "processRestoreFilter freeItem = " + freeItem);
        if (freeItem != null) {
            freeItem.getFilter().setFilterType((byte) 0);
            freeItem.getFilter().setAdjuster(new c_2());
            applyFilterToItem(freeItem);
        } else {
            for (FreeItem item : GraphicsItemHelper2.getFreeItems()) {
                item.getFilter().setFilterType((byte) 0);
                item.getFilter().setAdjuster(new c_2());
            }
            mActivity.refreshFilters();
        }
    }

    /**
     * The photo the filter page works on: the selected one, else the first.
     */
    private FreeItem getFilterTarget() {
        if (GraphicsItemHelper2.getSelectedItem() instanceof FreeItem) {
            return (FreeItem) GraphicsItemHelper2.getSelectedItem();
        }
        if (GraphicsItemHelper2.getFreeItems().size() > 0) {
            return GraphicsItemHelper2.getFreeItems().get(0);
        }
        return null;
    }

    /**
     * Renders the photo again with its filter and redraws the canvas.
     */
    private void applyFilterToItem(FreeItem freeItem) {
        freeItem.applyFilter();
        this.mView.refreshBatch();
    }

    /**
     * Evicts every cached filter thumbnail. After this, loadFilter decodes again on its next
     * thumbnail build.
     */
    public final void clearThumbnailCache() {
        if (this.thumbnailCache != null) {
            this.thumbnailCache.evictAll();
            LogUtils.log("FreeFilterPresenter", "clearCache for filter thumbnail bitmap");
        }
    }
}
