/*
 * Backs the batch background panel. Each setter (pattern, blur, custom image, gradient) follows
 * the same path: it checks for image items, persists the new value to AppPreferences, commits the
 * pending curId once, updates every item and refreshes the view. These setters write preferences
 * and items directly and do not change the held fields in BaseBatchPresenter. A later
 * applyBackground therefore writes the values captured at construction. The constructor, given a
 * store id, records the previous id and sets image item 0's lock state from the store catalog.
 */
package com.jalralin.collagemaker.mvppresenter;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.collagemaker.appdata.AppPreferences;
import com.jalralin.collagemaker.model.background.BackgroundCatalog;
import com.jalralin.collagemaker.model.background.GradientModel;
import com.jalralin.collagemaker.mvpbatchview.ImageFreeBaseView;
import com.jalralin.collagemaker.photoproc.drawable.DrawableFactory;
import com.jalralin.collagemaker.photoproc.glitems.GlItem;
import com.jalralin.collagemaker.photoproc.glitems.GlItemManager;
import com.jalralin.collagemaker.photoproc.glitems.GlItemUtils;
import com.jalralin.collagemaker.store.StoreManager;
import com.jalralin.collagemaker.store.billing.BillingPrefs;
import com.jalralin.collagemaker.store.bean.StoreLetterItem;

import java.util.List;

public final class BatchBackgroundPresenter extends BaseBatchPresenter<ImageFreeBaseView> {
    @Override
    public final String getTag() {
        return "BatchBackgroundPresenter";
    }

    @Override
    public final boolean isCloseOnBack() {
        return false;
    }

    /**
     * With a null id, neither lastId nor curId is set and item lock state is untouched. Otherwise
     * the id currently in preferences is kept as lastId before any change overwrites it.
     */
    public BatchBackgroundPresenter(String id) {
        super();
        if (id != null) {
            lastId = AppPreferences.getGlBackgroundId(context);
            curId = id;
            //更新当前背景item的商店状态
            final GlItem glItem = GlItemManager.getInstance().getImageItem(0);
            if (glItem != null) {
                // The lock flag is read from BillingPrefs under the store item's package name. An
                // id that the store does not know leaves the item unlocked.
                StoreLetterItem item = StoreManager.getInstance().findItem(id);
                if (item != null) {
                    glItem.setBgLocked(BillingPrefs.getBooleanPref(context, item.packageName));
                    glItem.setBgPackageName(item.packageName);
                    glItem.setUnlockIconUrl(item.unlockIconUrl);
                } else {
                    glItem.setBgLocked(false);
                }
            }
        }
    }

    /**
     * Only the mode and pattern URI are persisted and set on items; color, blur and custom URI
     * stay as they are.
     */
    public final void setPatternBackground(int mode, Uri uri) {
        final List<GlItem> imageItems = GlItemManager.getInstance().getImageItems();
        if (imageItems == null || imageItems.size() == 0) {
            LogUtils.log(getTag(), "change background failed, items is null");
            return;
        }
        AppPreferences.setGlBackgroundMode(context, mode);
        AppPreferences.setGlBgPatternUri(context, uri);

        // curId is written by the first change after construction only; later calls leave the
        // stored id alone.
        if (curId != null) {
            AppPreferences.setGlBackgroundId(context, curId);
            curId = null;
        }

        for (GlItem item: imageItems) {
            item.setBgMode(mode);
            item.setPatternUri(uri);
            item.resetBgBitmap();
            item.updateBackground();
        }
        mView.refreshView();
    }

    /**
     * The level is stored and applied to every item.
     */
    public final void setBlurLevel(int level) {
        final List<GlItem> imageItems = GlItemManager.getInstance().getImageItems();
        if (imageItems == null || imageItems.size() == 0) {
            LogUtils.log(getTag(), "change background failed, items is null");
            return;
        }
        AppPreferences.setGlImageBlurLevel(context, level);

        if (curId != null) {
            AppPreferences.setGlBackgroundId(context, curId);
            curId = null;
        }
        // The custom image is blurred once, before the loop, at the new level, using image item
        // 0's custom URI for all items.
        if (GlItemManager.getInstance().getImageItem(0).isBlurBgCustom()) {
            GlItemUtils.blurBackground(GlItemManager.getInstance().getImageItem(
                    0).getCustomUri(), level);
        }

        for (GlItem item: imageItems) {
            item.setBlurLevel(level);
            item.resetBgBitmap();
            item.updateBackground();
        }
        mView.refreshView();
    }

    public final void setCustomBackground(Uri uri) {
        final List<GlItem> imageItems = GlItemManager.getInstance().getImageItems();
        if (imageItems == null || imageItems.size() == 0) {
            LogUtils.log(getTag(), "change background failed, items is null");
            return;
        }
        // Mode 2 is stored and set on every item. The new image is blurred at the level already
        // held by GlItemUtils.getBlurLevel().
        AppPreferences.setGlBackgroundMode(context, 2);
        AppPreferences.setGlBgCustomUri(context, uri);

        if (curId != null) {
            AppPreferences.setGlBackgroundId(context, curId);
            curId = null;
        }

        GlItemUtils.blurBackground(uri, GlItemUtils.getBlurLevel());
        for (GlItem imageItem : imageItems) {
            imageItem.setBgMode(2);
            imageItem.setCustomUri(uri);
            imageItem.resetBgBitmap();
            imageItem.updateBackground();
        }
        mView.refreshView();
    }

    /**
     * Returns before any write if the position has no catalog model or no drawable can be built
     * from it.
     */
    public final void setGradientBackground(int position) {
        final GradientModel item = BackgroundCatalog.getGradient(position);
        if (item == null) {
            LogUtils.log(getTag(), "processSelectedDrawable failed: model == null");
            return;
        }

        final Drawable drawable = DrawableFactory.createGradient(item.getOrientation(),
                item.getColors());
        if (drawable == null) {
            LogUtils.log(getTag(), "processSelectedDrawable failed: drawable == null");
            return;
        }
        // The position and mode 8 are persisted.
        AppPreferences.setGlBackgroundMode(context, 8);
        // The position goes straight into the preference file under its own key.
        // SharedPreferences.Editor.apply writes asynchronously. The held gradientPosition field is
        // not updated.
        AppPreferences.getPrefs(context).edit()
                .putInt("GlPatternGradientPosition", position)
                .apply();

        if (curId != null) {
            AppPreferences.setGlBackgroundId(context, curId);
            curId = null;
        }

        final List<GlItem> imageItems = GlItemManager.getInstance().getImageItems();
        // Only mode 8 and the drawable are set on each item, with no bitmap reset or
        // updateBackground. The view is refreshed even when the item list is null.
        if (imageItems != null) {
            for (GlItem imageItem : imageItems) {
                imageItem.setBgMode(8);
                imageItem.setBgDrawable(drawable);
            }
        }

        mView.refreshView();
    }
}
