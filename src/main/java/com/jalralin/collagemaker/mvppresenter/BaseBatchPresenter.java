/*
 * Holds one set of background settings (mode, color, blur level, pattern and custom URIs,
 * drawable, gradient position) that the batch background, edit and filter presenters share. The
 * constructor copies these settings from image item 0. They survive instance-state saves through
 * the bundle. applyBackground writes them to AppPreferences and to every image item, then
 * refreshes the view. applyColorBackground changes only mode and color. The lastId/curId pair
 * records the background id in preferences: lastId is written back by applyBackground, and curId
 * is written once by the next change and then cleared.
 */
package com.jalralin.collagemaker.mvppresenter;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.collagemaker.appdata.AppPreferences;
import com.jalralin.collagemaker.model.background.BackgroundCatalog;
import com.jalralin.collagemaker.model.background.GradientModel;
import com.jalralin.collagemaker.mvp.base.BasePresenter;
import com.jalralin.collagemaker.mvpview.BaseBatchView;
import com.jalralin.collagemaker.photoproc.drawable.DrawableFactory;
import com.jalralin.collagemaker.photoproc.glitems.GlItem;
import com.jalralin.collagemaker.photoproc.glitems.GlItemManager;

import java.util.List;

public abstract class BaseBatchPresenter<V extends BaseBatchView> extends BasePresenter<V> {
    /**
     * These are the current background values; the constructor fills them from image item 0 and
     * applyBackground pushes them out to preferences and every item.
     */
    protected int color;

    protected Drawable drawable;

    protected int mode;

    /**
     * The edit* fields are never set in this class; BatchEditPresenter.loadEditState fills them
     * from image item 0 so that rebuilt items can take them over.
     */
    protected int editBlurLevel;

    protected int blurLevel;

    protected int editColor;

    protected Drawable editDrawable;

    protected int editMode;

    /**
     * This is the index into BackgroundCatalog's gradients. It is saved in the bundle so the
     * gradient drawable, which is not saved, can be rebuilt on restore.
     */
    protected int gradientPosition;

    protected Uri editCustomUri;

    protected Uri customUri;

    protected Uri editPatternUri;

    protected Uri patternUri;

    /**
     * The id stored in preferences before this presenter changed anything; applyBackground writes
     * it back only when it is non-null.
     */
    protected String lastId;

    /**
     * This is a pending id: the next background change writes it to preferences and sets it to
     * null, so it is recorded only once.
     */
    protected String curId;

    public BaseBatchPresenter() {
        // When there is no image item 0, every field keeps its Java default (0 or null).
        final GlItem item = GlItemManager.getInstance().getImageItem(0);
        if (item != null) {
            mode = item.getBgMode();
            color = item.getBgColor();
            blurLevel = item.getBlurLevel();
            patternUri = item.getPatternUri();
            customUri = item.getCustomUri();
            drawable = item.getBgDrawable();
            gradientPosition = item.getGradientPosition();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The drawable is not written. The URIs are stored as strings only when non-null, so on
        // restore a missing key leaves the field as it was.
        if (bundle != null) {
            bundle.putInt("mMode", mode);
            bundle.putInt("mColor", color);
            bundle.putInt("mBlurLevel", blurLevel);
            bundle.putInt("mGradientPosition", gradientPosition);
            if (patternUri != null)
                bundle.putString("mPatternUri", patternUri.toString());
            if (customUri != null)
                bundle.putString("mCustomUri", customUri.toString());
            bundle.putString("mLastId", lastId);
            bundle.putString("mCurId", curId);
        }
    }

    @Override
    public final void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        if (bundle != null) {
            // Bundle.getInt returns 0 for a key that is absent.
            mode = bundle.getInt("mMode");
            color = bundle.getInt("mColor");
            blurLevel = bundle.getInt("mBlurLevel");
            gradientPosition = bundle.getInt("mGradientPosition");

            String patternUriStr = bundle.getString("mPatternUri");
            // A missing or empty string keeps the current URI instead of clearing it.
            if (patternUriStr != null && !TextUtils.isEmpty(patternUriStr)) {
                patternUri = Uri.parse(patternUriStr);
            }
            String customUriStr = bundle.getString("mCustomUri");
            if (customUriStr != null && !TextUtils.isEmpty(customUriStr)) {
                customUri = Uri.parse(customUriStr);
            }

            lastId = bundle.getString("mLastId");
            curId = bundle.getString("mCurId");

            // mode 8 uses a gradient drawable, which is rebuilt from its saved position
            if (mode == 8 && drawable == null) {
                GradientModel model = BackgroundCatalog.getGradient(gradientPosition);
                if (model != null) {
                    drawable = DrawableFactory.createGradient(model.getOrientation(),
                            model.getColors());
                }
            }
        }
    }

    /**
     * Returns false with no writes when there are no image items. Otherwise it returns true after
     * the view refresh.
     */
    public final boolean applyBackground() {
        final List<GlItem> imageItems = GlItemManager.getInstance().getImageItems();
        if (imageItems == null || imageItems.size() == 0) {
            LogUtils.log("BaseBatchPresenter", "change background failed, items is null");
            return false;
        }
        // When lastId is null, the stored background id is left as it is.
        if (lastId != null)
            AppPreferences.setGlBackgroundId(context, lastId);

        AppPreferences.setGlBackgroundMode(context, mode);
        AppPreferences.setGlImageBgColor(context, color);
        AppPreferences.setGlImageBlurLevel(context, blurLevel);
        AppPreferences.setGlBgPatternUri(context, patternUri);
        AppPreferences.setGlBgCustomUri(context, customUri);

        // Each item gets every held value, and its background bitmap is reset before
        // updateBackground runs with the new values.
        for (GlItem item: imageItems) {
            item.setBgMode(mode);
            item.setBgColor(color);
            item.setBlurLevel(blurLevel);
            item.setPatternUri(patternUri);
            item.setCustomUri(customUri);
            item.setBgDrawable(drawable);
            item.resetBgBitmap();
            item.updateBackground();
        }

        mView.refreshView();
        return true;
    }

    /**
     * Only mode and color change, in preferences and on items. The held fields, blur, URIs and
     * drawable are untouched, and no bitmap is reset.
     */
    public final void applyColorBackground(int curMode, int curColor) {
        final List<GlItem> imageItems = GlItemManager.getInstance().getImageItems();
        if (imageItems == null || imageItems.size() == 0) {
            LogUtils.log(getTag(), "change background failed, items is null");
            return;
        }
        AppPreferences.setGlBackgroundMode(context, curMode);
        AppPreferences.setGlImageBgColor(context, curColor);
        // With white, the id "White" is stored and curId stays pending. With any other color,
        // curId is stored once and then cleared.
        if (curColor == Color.WHITE)
            AppPreferences.setGlBackgroundId(context, "White");
        else if (curId != null) {
            AppPreferences.setGlBackgroundId(context, curId);
            curId = null;
        }
        for (GlItem imageItem : imageItems) {
            imageItem.setBgMode(curMode);
            imageItem.setBgColor(curColor);
            imageItem.updateBackground();
        }
        mView.refreshView();
    }
}
