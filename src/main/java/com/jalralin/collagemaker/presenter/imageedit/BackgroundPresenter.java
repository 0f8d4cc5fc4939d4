/*
 * Each setter puts one kind of background on the shared BackgroundHelper (colour, mode, blur
 * level, selected photo), stores the list cell id in AppPreferences for single or collage mode,
 * then calls apply to show it. A Snapshot of all this state is taken when the presenter is built
 * and again on applyChanges. cancelChanges and restoreBackground write it back, so every Cancel
 * returns to the last applied state. The helper is fetched on first use and then reused.
 */
package com.jalralin.collagemaker.presenter.imageedit;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.collagemaker.appdata.AppPreferences;
import com.jalralin.collagemaker.model.background.BackgroundCatalog;
import com.jalralin.collagemaker.model.background.BackgroundHelper;
import com.jalralin.collagemaker.model.background.BackgroundItem;
import com.jalralin.collagemaker.mvp.base.BasePresenter;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicsItemHelper2;
import com.jalralin.collagemaker.photoproc.graphicsitems.GridContainerItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.ImageItem;

import java.util.List;

/**
 * Sets the collage background: white, a colour, a blur of one of the photos or of a custom
 * picture, a gradient or a pattern. The state on the panel's start is kept, so Cancel restores
 * it; Apply keeps the new background and its list cell id.
 */
public class BackgroundPresenter extends BasePresenter<Object> {
    private static final String TAG = "BackgroundPresenter";
    /**
     * Filled on first use by helper(); all code here reads it through helper().
     */
    private BackgroundHelper helper;
    /** The list cell the panel was opened for (BG_ID), null for the list itself. */
    private String bgId;
    /** Taken when the panel makes its presenter, before the panel changes anything. */
    private Snapshot start = new Snapshot();

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public boolean isCloseOnBack() {
        return true;
    }

    private BackgroundHelper helper() {
        if (helper == null) {
            helper = BackgroundHelper.getInstance(context);
        }
        return helper;
    }

    private boolean single() {
        return GraphicsItemHelper2.isSingleMode();
    }

    @Override
    public void onCreate(Intent intent, Bundle args, Bundle savedInstanceState) {
        super.onCreate(intent, args, savedInstanceState);
        // With no args or no key, bgId stays null and each setter falls back to its own fixed id;
        // setPattern then keeps the stored id, because setId skips null.
        bgId = args != null ? args.getString("BG_ID") : null;
    }

    /** Whether the current background is a blur (of a photo or a custom picture). */
    public boolean isBlurBackground(String id) {
        // A null id asks only whether mode 2 is active; a non-null id must also equal the stored
        // id, e.g. "Blur" matches only after applyBlurBackground.
        boolean blur = helper().getBgType() == 2;
        return id == null ? blur : blur && TextUtils.equals(id, currentId());
    }

    /** Whether the background of this list cell is the current one. */
    public boolean hasBackground(String id) {
        return id != null && TextUtils.equals(id, currentId());
    }

    private String currentId() {
        return AppPreferences.getBackgroundId(context, single());
    }

    /**
     * A null id is skipped, so the id of the last background stays stored.
     */
    private void setId(String id) {
        if (id != null) {
            AppPreferences.setBackgroundId(context, id, single());
        }
    }

    public void applyBlurBackground() {
        // The selected photo is the blur source and is set before apply, so apply blurs this
        // photo.
        helper().setSelectedItem(GraphicsItemHelper2.getCurrentImage());
        helper().setBgMode(2);
        // A negative level means none has been chosen yet, so the last used level is taken.
        if (helper().getBlurLevel() < 0) {
            helper().setBlurLevel(helper().getLastBlur());
        }
        setId("Blur");
        helper().apply();
    }

    public void applyWhiteBackground() {
        helper().setColor(Color.WHITE);
        helper().setBgMode(4);
        setId("White");
        helper().apply();
    }

    /** Blurs the custom picture (already set on the helper); position is its cell in the list. */
    public void applyCustomBackground(int position) {
        helper().setBgMode(2);
        List<BackgroundItem> items = BackgroundCatalog.getItems();
        // An out-of-range position, e.g. -1 or items.size(), stores "Custom" instead of a
        // catalogue id.
        setId(position >= 0 && position < items.size() ? items.get(position).id : "Custom");
        helper().apply();
    }

    /** Cancel of the list: back to the background of the list's start. */
    public void restoreBackground(boolean wasBlur) {
        // Even when the snapshot holds another mode, wasBlur true ends in mode 2.
        start.restore();
        if (wasBlur && helper().getBgType() != 2) {
            helper().setBgMode(2);
        }
        helper().apply();
    }

    public void setBgColor(int color) {
        helper().setColor(color);
        helper().setBgMode(1);
        // A panel opened for a cell stores that cell's id; the plain colour list stores "Color".
        setId(bgId != null ? bgId : "Color");
        helper().apply();
    }

    /** A gradient of the "G1" list. */
    public void setPatternPosition(int position) {
        AppPreferences.setPatternGradientPosition(context, position);
        helper().setBgMode(8);
        setId(bgId != null ? bgId : BackgroundCatalog.GRADIENT_KEY);
        helper().apply();
    }

    /** A pattern picture (mode 16) of a pack. */
    public void setPattern(int mode, Uri uri) {
        if (uri == null) {
            return;
        }
        // The pattern URI is stored per single or collage mode, like the id.
        AppPreferences.setBgPatternUri(context, uri, single());
        helper().setBgMode(mode);
        setId(bgId);
        helper().apply();
    }

    public void setBlurLevel(int level) {
        if (level < 0) {
            return;
        }
        helper().setBlurLevel(level);
        // The level is always kept for later blurs but redrawn now only when blur is the current
        // mode.
        if (helper().getBgType() == 2) {
            helper().apply();
        }
    }

    /** Apply of a background panel: the new background stays. */
    public void applyChanges(boolean wasSelected) {
        LogUtils.log(TAG, "apply " + currentId() + " (was selected: " + wasSelected + ")");
        // A fresh snapshot makes this state the one a later Cancel returns to.
        start = new Snapshot();
    }

    /**
     * Cancel of a background panel: the background of the panel's start comes back. When the
     * panel's own cell was not the background then, nothing of it stays selected.
     */
    public void cancelChanges(boolean wasSelected) {
        // restore only writes the values back; apply is what redraws them.
        start.restore();
        helper().apply();
        LogUtils.log(TAG, "cancel, back to " + currentId() + " (was selected: " + wasSelected + ")");
    }

    /**
     * A cell was tapped while the blur panel shows (the editor reports the collage): its photo
     * becomes the blur source.
     */
    public void updateGraphicItem(GraphicItem item) {
        // Only a grid's selected photo counts; any other item gives null and nothing changes.
        ImageItem image = item instanceof GridContainerItem ? ((GridContainerItem) item).getSelectedItem() : null;
        // While a custom picture (non-null custom URI) is the blur source, a tapped cell changes
        // nothing.
        if (image != null && helper().getBgType() == 2 && helper().getCustomUri() == null) {
            helper().setSelectedItem(image);
            helper().apply();
        }
    }

    /** The background state at a point in time. */
    private final class Snapshot {
        final int mode;
        final int color;
        final int blurLevel;
        final String id;
        final Uri pattern;
        final int gradient;
        final Uri customUri;
        final ImageItem selected;

        /**
         * Runs as the presenter's field initialiser, so the first snapshot reads the helper and
         * preferences as soon as the presenter is made.
         */
        Snapshot() {
            BackgroundHelper h = helper();
            mode = h.getBgType();
            color = h.getColor();
            blurLevel = h.getBlurLevel();
            id = currentId();
            pattern = AppPreferences.getBgPatternUri(context, single());
            gradient = AppPreferences.getPatternGradientPosition(context);
            customUri = h.getCustomUri();
            selected = h.getSelectedHolder().getItem();
        }

        void restore() {
            BackgroundHelper h = helper();
            h.setColor(color);
            h.setBgMode(mode);
            h.setBlurLevel(blurLevel);
            setId(id);
            AppPreferences.setBgPatternUri(context, pattern, single());
            AppPreferences.setPatternGradientPosition(context, gradient);
            h.setSelectedItem(selected);
            // Only a non-null custom URI is written back, so a custom URI set after the snapshot
            // stays when the snapshot had none; setId likewise skips a null id.
            if (customUri != null) {
                h.setCustomUri(customUri);
            }
        }
    }
}
