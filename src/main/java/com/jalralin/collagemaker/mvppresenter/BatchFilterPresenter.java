/*
 * Backs the batch filter panel. loadFilterPanel loads the first border item's photo asynchronously
 * at that item's load size and turns it upright by the item's rotation. It then makes a thumbnail
 * and hands it to the view, together with the thumbnail cache, a key built from the photo path,
 * and the current filter type and adjuster. applyFilter sets one filter type and adjuster on every
 * border item, releases the batch bitmaps and refreshes the view. clearThumbnailCache empties the
 * cache obtained in the constructor.
 */
package com.jalralin.collagemaker.mvppresenter;

import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Toast;

import com.jalralin.baseutils.cache.ThumbnailCache;
import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.collagemaker.mvpbatchview.FreeFilterView;
import com.jalralin.collagemaker.photoproc.glitems.BatchPhotosManager;
import com.jalralin.collagemaker.photoproc.glitems.GlBorderItem;
import com.jalralin.collagemaker.photoproc.glitems.GlItemManager;
import com.jalralin.collagemaker.photoproc.glitems.GlItemUtils;
import com.jalralin.collagemaker.photoproc.graphicsitems.BitmapLoader;
import com.jalralin.collagemaker.share.BitmapRecycler;
import com.jalralin.collagemaker.share.ViewUtils;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.a.c_2;

public final class BatchFilterPresenter extends BaseBatchPresenter<FreeFilterView> {
    private static final String TAG = "BatchFilterPresenter";

    private int selectedFilterIndex = -1;
    /**
     * Obtained once in the constructor and passed to the view with each thumbnail key.
     */
    private ThumbnailCache thumbnailCache;
    @Override
    public final String getTag() {
        return TAG;
    }

    @Override
    public final boolean isCloseOnBack() {
        return false;
    }
	
    public BatchFilterPresenter() {
        super();
        thumbnailCache = ThumbnailCache.getInstance(context);
    }

    public final void clearThumbnailCache() {
        if (thumbnailCache != null) {
            thumbnailCache.evictAll();
            LogUtils.log(TAG, "clearCache for filter thumbnail bitmap");
        }
    }

    public final void loadFilterPanel() {
        LogUtils.log("TesterLog-Filter", "开始加载滤镜界面");
        // Nothing loads when there is no border item 0.
        final GlBorderItem borderItem = GlItemManager.getInstance().getBorderItem(0); if (borderItem == null) return;
        Uri uri = GlItemManager.getInstance().getBorderItem(0).getUri();
        // The cache key is the photo's encoded path followed by "_".
        final String key = uri.getEncodedPath() + "_";
        // the first photo, turned upright, is the thumbnails' preview however many photos there are
        if (GlItemUtils.getMultiFitCount() > 0) {
            // The rotation is read now and used later in the callback. For example, 450 becomes
            // 450 % 360 = 90. The int cast drops any fraction, and a negative angle stays
            // negative.
            final float degree = GlItemManager.getInstance().getBorderItem(0).getRotation();
            new BitmapLoader(context, GlItemManager.getInstance().getBorderItem(0).getLoadSize(),
                    new BitmapLoader.Callback() {
                        @Override
                        public final void onBitmapLoaded(Bitmap bitmap) {
                            // A null bitmap, or border items that were cleared meanwhile, shows a
                            // toast, and the view is not called.
                            if (bitmap == null || GlItemManager.getInstance().getBorderItems() == null) {
                                LogUtils.log("TesterLog-Filter", "启动滤镜界面时发生-OOM异常");
                                Toast.makeText(context,
                                        "oom while loading image for filter",
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                LogUtils.log("TesterLog-Filter", "启动滤镜界面");
                                Bitmap thumbnailBmp = ViewUtils.createThumbnail(context,
                                        BitmapRecycler.rotateBitmap(bitmap,
                                                (int) (degree % 360)));
                                // The filter type and adjuster come from the border item captured
                                // when loading started.
                                byte filterType = borderItem.getFilterType();
                                LogUtils.log(TAG, "loadImageForFilter-thumbnailBmp:" + thumbnailBmp);
                                mView.applyFilter(thumbnailCache, key, filterType, borderItem.getFilterAdjuster(), thumbnailBmp);
                            }
                        }
                    }).start(new Uri[] {uri});
        }
    }

    /**
     * The type is cast to byte, so values above 127 wrap; for example, 200 becomes -56. All items
     * receive the same adjuster object. An empty or null list changes nothing and does not
     * refresh.
     */
    public final void applyFilter(int type, c_2 adjuster) {
        LogUtils.log("TesterLog-Filter", "图片滤镜类型应用处理");
        LogUtils.log(TAG, "processFilterSelected");
        List<GlBorderItem> borderItems = GlItemManager.getInstance().getBorderItems();
        if (borderItems != null && borderItems.size() > 0) {
            for (GlBorderItem item: borderItems) {
                item.setFilterType((byte) type);
                item.setFilterAdjuster(adjuster);
            }
            BatchPhotosManager.getInstance().releaseBitmaps();
            mView.refreshView();
        }
    }
}
