/*
 * Presenter of the background panel in the free-layout editor. It changes the shared
 * FreeItemEditor and passes colour, image, gradient and white backgrounds to the activity's
 * ItemPanel. A non-null store id given at construction becomes the background name for colour,
 * image and gradient choices. loadStoreItemState sets the lock and package id from that store
 * item, then calls saveState. Back calls restoreState on the editor and refreshes, instead of
 * leaving the panel as it is.
 */
package com.jalralin.collagemaker.presenter.free;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.collagemaker.activity.ImageFreeActivity;
import com.jalralin.collagemaker.model.background.BackgroundCatalog;
import com.jalralin.collagemaker.model.background.GradientModel;
import com.jalralin.collagemaker.mvp.freeview.BackgroundView;
import com.jalralin.collagemaker.photoproc.drawable.DrawableFactory;
import com.jalralin.collagemaker.photoproc.freeitem.FreeItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicsItemHelper2;
import com.jalralin.collagemaker.store.StoreManager;
import com.jalralin.collagemaker.store.billing.BillingPrefs;
import com.jalralin.collagemaker.store.bean.StoreLetterItem;

public final class FreeBackgroundPresenter extends ImageFreePresenter {
    /**
     * Null means no store background: background names stay unchanged, and loadStoreItemState
     * leaves the lock alone.
     */
    private String storeId;

    @Override
    public final String getTag() {
        return "FreeBackgroundPresenter";
    }

    public FreeBackgroundPresenter(ImageFreeActivity activity, String storeId) {
        super(activity);
        this.storeId = storeId;
    }

    @Override
    public final boolean isCloseOnBack() {
        return false;
    }

    /**
     * Only items that isBackgroundItem accepts are applied; any other item is ignored without a
     * refresh.
     */
    public final void applyGraphicsItem(GraphicItem graphicItem) {
        if (GraphicsItemHelper2.isBackgroundItem(graphicItem)) {
            freeItemEditor.setItem((FreeItem) graphicItem);
            freeItemEditor.refreshItem();
            this.refreshPanel();
        }
    }

    /**
     * Sets the name to "Blur", unlocks the editor and sets type 2, then applies a blur level. A
     * stored -1 becomes 1 and any other stored value is kept, so 3 stays 3. saveState runs last,
     * so the saved state includes that level. Nothing happens when there is no editor.
     */
    public final void applyBlurBackground() {
        if (this.freeItemEditor != null) {
            this.freeItemEditor.setBackgroundName("Blur");
            this.freeItemEditor.setLocked(false);
            this.freeItemEditor.setBackgroundType(2);
            this.setBlurLevel(this.freeItemEditor.getBlurLevel() == -1 ? 1 : this.freeItemEditor.getBlurLevel());
            this.freeItemEditor.saveState();
        }

    }

    /**
     * Accepts -1 through 4 inclusive; a value such as 5 is dropped with no refresh.
     */
    public final void setBlurLevel(int level) {
        if (level >= -1 && level <= 4) {
            this.freeItemEditor.setBlurLevel(level);
            this.freeItemEditor.refreshItem();
            this.refreshPanel();
        }
    }

    /**
     * Nothing happens when the activity has no item panel. When a store id is set, it is recorded
     * as the background name before the panel receives the image.
     */
    public final void setImageBackground(int position, Uri uri) {
        if (initItemPanel()) {
            if (this.storeId != null) {
                this.freeItemEditor.setBackgroundName(this.storeId);
            }

            this.itemPanel.setBackgroundImage(position, uri);
        }
    }

    public final void pickBackgroundColor(int colorId) {
        LogUtils.log("TesterLog-Background", "选取背景色");
        if (this.initItemPanel()) {
            if (this.storeId != null) {
                this.freeItemEditor.setBackgroundName(this.storeId);
            }

            this.itemPanel.setBackgroundColor(colorId);
        }
    }

    /**
     * Gets the gradient for this position from BackgroundCatalog and builds a drawable from its
     * orientation and colours. A missing model or drawable is logged and stops the method before
     * the editor changes.
     */
    public final void applyDrawableBackground(int position) {
        GradientModel model = BackgroundCatalog.getGradient(position);
        if (model == null) {
            LogUtils.log("FreeBackgroundPresenter", "processSelectedDrawable failed: model == null");
        } else {
            Drawable drawable = DrawableFactory.createGradient(model.getOrientation(), model.getColors());
            if (drawable == null) {
                LogUtils.log("FreeBackgroundPresenter", "processSelectedDrawable failed: drawable == null");
            } else if (this.initItemPanel()) {
                if (this.storeId != null) {
                    this.freeItemEditor.setBackgroundName(this.storeId);
                }

                this.itemPanel.setBackgroundDrawable(position, drawable);
            }

        }
    }

    /**
     * As an ARGB int, -1 is 0xFFFFFFFF, which is opaque white. The name is always "White" here,
     * whatever the store id.
     */
    public final void applyWhiteBackground() {
        if (this.initItemPanel()) {
            this.freeItemEditor.setBackgroundName("White");
            this.freeItemEditor.setLocked(false);
            this.itemPanel.setBackgroundColor(-1);
            this.freeItemEditor.saveState();
        }

    }

    public final void refreshPanel() {
        if (initItemPanel()) {
            itemPanel.refresh();
        }
    }

    /**
     * Returns true after restoring and refreshing.
     */
    @Override
    public final boolean onBackPressed() {
        freeItemEditor.restoreState();
        freeItemEditor.refreshItem();
        this.refreshPanel();
        return true;
    }

    /**
     * An unknown store id just unlocks the editor. saveState runs on every path, and the method
     * always returns false.
     */
    public final boolean loadStoreItemState() {
        if (this.storeId != null) {
            StoreLetterItem storeItem = StoreManager.getInstance().findItem(this.storeId);
            if (storeItem != null) {
                this.freeItemEditor.setLocked(BillingPrefs.getBooleanPref(this.context, storeItem.packageName));
                this.freeItemEditor.setPackageId(storeItem.packageId);
            } else {
                this.freeItemEditor.setLocked(false);
            }
        }

        this.freeItemEditor.saveState();
        return false;
    }

    /**
     * Any argument that is not a BackgroundView throws ClassCastException.
     */
    @Override
    public final void setView(Object arg) {
        this.mView = (BackgroundView) arg;
    }
}
