/*
 * Runs the shared life cycle of the grid editor's bottom panels. onViewCreated picks up the
 * collage, the background state and the editor's views. It then hides the bars and locks the
 * buttons that the overridable hooks turn off, and scales and moves the preview into
 * getContentRect. onDestroyView undoes both in reverse. A panel nested inside another
 * BaseImageFragment does none of this and borrows its parent's container, rect and menu instead.
 * Views hidden on entry are recorded in one list, so leaving shows exactly those again.
 * PanelHelper and EditHelper act on the same fragment state for the photo picker panel.
 */
package com.jalralin.collagemaker.activity.fragment.imagefragment;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.collagemaker.R;
import com.jalralin.collagemaker.activity.fragment.commonfragment.BaseMvpFragment;
import com.jalralin.collagemaker.activity.fragment.utils.FragmentFactory;
import com.jalralin.collagemaker.appdata.AppConfig;
import com.jalralin.collagemaker.appdata.AppPreferences;
import com.jalralin.collagemaker.model.background.BackgroundHelper;
import com.jalralin.collagemaker.mvp.base.BasePresenter;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicsItemHelper;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicsItemHelper2;
import com.jalralin.collagemaker.photoproc.graphicsitems.GridContainerItem;
import com.jalralin.collagemaker.store.bean.StoreItem;

/**
 * Base of the grid editor's bottom panels. While a panel is shown it:
 * <ul>
 * <li>gives its subclass the collage ({@link #itemView}), the editor's preview container
 * ({@link #contentView}), the collage menu ({@link #bottomBar}) and the background state
 * ({@link #mBgHelper});</li>
 * <li>fits the editor's preview into {@link #getContentRect(int, int)} of the container (the part
 * the panel leaves free), kept in {@link #contentRect}, and restores it when the panel goes;</li>
 * <li>shows or hides the editor's bars and locks menu buttons as the hooks ask.</li>
 * </ul>
 */
@SuppressWarnings("rawtypes")
public abstract class BaseImageFragment extends BaseMvpFragment {
    private static final String TAG = "BaseImageFragment";

    /** The collage being edited, null before the grid exists. */
    protected GridContainerItem itemView;
    /** The part of the preview container the collage is fitted into while the panel shows. */
    protected Rect contentRect;
    /** The editor's preview container (fl_preview_layout), null outside the grid editor. */
    protected View contentView;
    /** The collage menu's buttons. */
    protected BottomBar bottomBar;
    /** The collage background's state. */
    protected BackgroundHelper mBgHelper;
    /** A store background whose download progress is shown in mCurrentBgView. */
    protected String mCurrentBgId;
    protected TextView mCurrentBgView;

    /**
     * Spinner that showProgress added to mRootView; while it is non-null a second showProgress
     * call adds nothing.
     */
    private ProgressBar mProgressView;
    /**
     * Views this panel changed on entering, so leaving restores only those and leaves views hidden
     * by someone else as they were.
     */
    private final java.util.List<View> mHiddenViews = new java.util.ArrayList<>();
    /**
     * The editor view (item_view) that fitPreview scales and moves; the container itself is never
     * transformed.
     */
    private View mPreviewView;
    /**
     * True once fitPreview changed the preview's scale and translation; restorePreview resets them
     * only in that case.
     */
    private boolean mPreviewFitted;

    @Override
    protected abstract BasePresenter createPresenter();

    /**
     * The rect (in the preview container's coordinates) the collage should be fitted into while
     * this panel shows, for a container of width x height; null leaves the preview as it is.
     */
    protected Rect getContentRect(int width, int height) {
        return null;
    }

    public Rect getCropRect() {
        // Null until fitPreview has run (or when getContentRect returns null); a nested panel
        // holds its parent's rect as it was at creation.
        return contentRect;
    }

    /** Whether the preview is fitted into getContentRect while this panel shows. */
    protected boolean isClipEnabled() {
        return true;
    }

    /** True for panels that edit the collage as a whole: the selected photo is deselected. */
    protected boolean isBorderOnly() {
        return false;
    }

    /** Whether Save stays usable while this panel shows. */
    protected boolean isSaveEnabled() {
        return true;
    }

    protected boolean isFlipEnabled() {
        return true;
    }

    protected boolean isRotateEnabled() {
        return true;
    }

    /** Whether the collage menu is covered by its mask (no menu taps) while this panel shows. */
    protected boolean isShadowEnabled() {
        return true;
    }

    /** Whether the editor's page title is hidden while this panel shows. */
    protected boolean isTitleHidden() {
        return true;
    }

    protected boolean canShowBottomBar() {
        return true;
    }

    protected boolean canShowTopBar() {
        return true;
    }

    protected boolean canShowDoneButton() {
        return true;
    }

    /** The grid editor has no undo button; panels with their own undo ask here. */
    protected boolean canShowUndoButton() {
        return true;
    }

    protected boolean canShowSaveButton() {
        return true;
    }

    protected boolean canShowCancelButton() {
        return true;
    }

    /** Corner radius in pixels the panel draws its previews with. */
    protected float getCornerRadius() {
        return 0f;
    }

    /** Panels with a text field: the preview follows the soft keyboard. */
    protected boolean isKeyboardAware() {
        return false;
    }

    /** Panels drawn over the preview without a background. */
    protected boolean isTransparentPanel() {
        return false;
    }

    /** Panels that take the whole screen for editing (the preview is not fitted). */
    protected boolean isFullScreenEdit() {
        return false;
    }

    /** Whether the back key may close this panel. */
    protected boolean allowsBackPress() {
        return true;
    }

    @Override
    public boolean onBackPressed() {
        // When back is not allowed this returns true, so the press is consumed and the panel
        // stays; otherwise the base class decides.
        return !allowsBackPress() || super.onBackPressed();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read once here and possibly null; isValidState reads the collage anew instead of using
        // this field.
        itemView = GraphicsItemHelper2.getGridContainerItem();
        mBgHelper = BackgroundHelper.getInstance(mContext);
        // Only a top-level panel looks up the activity's views, applies the bar state and fits the
        // preview, so nested panels never do it a second time.
        if (mActivity != null && getParentFragment() == null) {
            contentView = mActivity.findViewById(R.id.fl_preview_layout);
            mPreviewView = mActivity.findViewById(R.id.item_view);
            bottomBar = new BottomBar(mActivity.findViewById(android.R.id.content));
            applyPanelState(true);
            if (isClipEnabled() && !isFullScreenEdit() && contentView != null) {
                // A width of 0 means the container has not been laid out yet; posting defers the
                // fit until after layout, when both sizes are known.
                if (contentView.getWidth() > 0) {
                    fitPreview();
                } else {
                    contentView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Runs later; fitPreview returns at once if the panel was removed in
                            // the meantime.
                            fitPreview();
                        }
                    });
                }
            }
        } else if (getParentFragment() instanceof BaseImageFragment) {
            // The parent's references are copied as they are now; if the parent refits later and
            // replaces its contentRect, this panel keeps the old rect.
            BaseImageFragment parent = (BaseImageFragment) getParentFragment();
            contentView = parent.contentView;
            contentRect = parent.contentRect;
            bottomBar = parent.bottomBar;
        }
        if (isBorderOnly()) {
            GraphicsItemHelper2.clearSelection();
        }
    }

    @Override
    public void onDestroyView() {
        // Matches onViewCreated: only a top-level panel changed the preview and bars, so only it
        // puts them back.
        if (getParentFragment() == null) {
            restorePreview();
            applyPanelState(false);
        }
        // The spinner is removed for nested panels too.
        hideProgress();
        super.onDestroyView();
    }

    /** Fits the editor preview (item_view) into contentRect of the preview container. */
    private void fitPreview() {
        if (contentView == null || !isAdded()) {
            return;
        }
        // Stored before the checks below, so getCropRect reports the rect even when the preview
        // cannot be fitted.
        contentRect = getContentRect(contentView.getWidth(), contentView.getHeight());
        if (contentRect == null || mPreviewView == null || contentRect.isEmpty()
                || mPreviewView.getWidth() <= 0 || mPreviewView.getHeight() <= 0) {
            return;
        }
        // Fits the whole preview inside the rect and never enlarges it, e.g. rect 1080x1400 and
        // preview 1080x1600 give min(1, min(1.0, 0.875)) = 0.875.
        float scale = Math.min(1f, Math.min(contentRect.width() / (float) mPreviewView.getWidth(),
                contentRect.height() / (float) mPreviewView.getHeight()));
        // With the pivot at the top centre, scaling keeps the top edge at getTop() and the centre
        // line in place, which the translations below rely on.
        mPreviewView.setPivotX(mPreviewView.getWidth() / 2f);
        mPreviewView.setPivotY(0f);
        mPreviewView.setScaleX(scale);
        mPreviewView.setScaleY(scale);
        // Moves the scaled top to contentRect.top plus half the spare height, e.g. top 0, rect top
        // 0 and height 1400, preview 1000 tall at scale 1: (1400 - 1000) / 2 = 200.
        mPreviewView.setTranslationY(contentRect.top
                + (contentRect.height() - mPreviewView.getHeight() * scale) / 2f - mPreviewView.getTop());
        // Shifts the preview by the distance between the rect's centre and the container's centre;
        // a full-width rect gives 0.
        mPreviewView.setTranslationX(contentRect.centerX() - contentView.getWidth() / 2f);
        mPreviewFitted = true;
        LogUtils.log(getFragmentName(), "preview fitted to " + contentRect + ", scale " + scale);
    }

    private void restorePreview() {
        // Only what fitPreview set is reset, so a preview that was never fitted keeps any
        // transform set elsewhere.
        if (mPreviewFitted && mPreviewView != null) {
            mPreviewView.setScaleX(1f);
            mPreviewView.setScaleY(1f);
            mPreviewView.setTranslationX(0f);
            mPreviewView.setTranslationY(0f);
        }
        mPreviewFitted = false;
    }

    /** Hides (entering) or shows again (leaving) the editor's parts this panel does not want. */
    private void applyPanelState(boolean entering) {
        if (mActivity == null) {
            return;
        }
        if (entering) {
            // Cleared before recording, so a list left over from an earlier entry cannot be
            // restored twice.
            mHiddenViews.clear();
            // Each hideIf hides a view only if it is visible now and records it for leaving.
            hideIf(!canShowBottomBar(), R.id.ly_result_tools);
            hideIf(!canShowTopBar(), R.id.ll_btn_back);
            hideIf(!canShowCancelButton(), R.id.ll_btn_back);
            hideIf(!canShowDoneButton(), R.id.fl_btn_save);
            hideIf(!canShowSaveButton(), R.id.tv_save);
            hideIf(isTitleHidden(), R.id.tv_edit_page);
            // The mask works the other way round: it is shown and recorded here, and leaving sets
            // it back to GONE.
            View mask = mActivity.findViewById(R.id.view_menu_mask);
            if (isShadowEnabled() && mask != null && mask.getVisibility() != View.VISIBLE) {
                mask.setVisibility(View.VISIBLE);
                mHiddenViews.add(mask);
            }
            View save = mActivity.findViewById(R.id.fl_btn_save);
            // Save is disabled but not recorded; leaving enables it whatever its state was before
            // the panel came.
            if (save != null && !isSaveEnabled()) {
                save.setEnabled(false);
            }
            if (bottomBar != null) {
                bottomBar.setFlipLocked(!isFlipEnabled());
                bottomBar.setRotateLocked(!isRotateEnabled());
            }
        } else {
            // Recorded views go back to what they were before entry: the mask to GONE, all others
            // to VISIBLE.
            for (View v : mHiddenViews) {
                v.setVisibility(v.getId() == R.id.view_menu_mask ? View.GONE : View.VISIBLE);
            }
            mHiddenViews.clear();
            View save = mActivity.findViewById(R.id.fl_btn_save);
            if (save != null) {
                save.setEnabled(true);
            }
            if (bottomBar != null) {
                // Both locks are released on leaving, whatever the hooks returned.
                bottomBar.setFlipLocked(false);
                bottomBar.setRotateLocked(false);
            }
        }
    }

    private void hideIf(boolean hide, int id) {
        View v = mActivity.findViewById(id);
        // The contains check keeps ll_btn_back, which two hooks can ask to hide, from being
        // recorded twice.
        if (hide && v != null && v.getVisibility() == View.VISIBLE && !mHiddenViews.contains(v)) {
            v.setVisibility(View.GONE);
            mHiddenViews.add(v);
        }
    }

    /** The panel can work: attached, and the collage exists. */
    protected boolean isValidState() {
        // Needs all three: attached to an activity, added, and a collage present at the time of
        // the call.
        return mActivity != null && isAdded() && GraphicsItemHelper2.getGridContainerItem() != null;
    }

    /** Drops the panel's references to the editor's views. */
    protected void onReleaseViews() {
        // itemView and mBgHelper are kept; only the references to views are dropped.
        contentView = null;
        mPreviewView = null;
        bottomBar = null;
        mCurrentBgView = null;
    }

    /** Redraws the editor canvas. */
    protected void refreshEditor() {
        GraphicsItemHelper.getInstance().refresh();
    }

    /** Lays the collage's cells out again (after a change of photos or size), then redraws. */
    protected void refreshLayout() {
        GridContainerItem grid = GraphicsItemHelper2.getGridContainerItem();
        if (grid != null) {
            // The width is set to its own value, so any new layout comes from setWidth itself and
            // not from a change of size.
            grid.setWidth(grid.getWidth());
        }
        refreshEditor();
    }

    /** Draws the background state again (after its picture changed) and hides the progress. */
    protected void updateBackground() {
        // The spinner goes first, so it is removed even when there is no background state to
        // apply.
        hideProgress();
        if (mBgHelper != null) {
            mBgHelper.apply();
        }
    }

    /** Shows a spinner over the panel until the background is updated. */
    protected void showProgress() {
        // One spinner at a time, and only on a ViewGroup root with a context.
        if (mProgressView != null || !(mRootView instanceof ViewGroup) || mContext == null) {
            return;
        }
        mProgressView = new ProgressBar(mContext);
        mProgressView.setIndeterminate(true);
        ViewGroup root = (ViewGroup) mRootView;
        // A FrameLayout gets the spinner centred; any other ViewGroup gets it as its first child
        // with default parameters.
        if (root instanceof FrameLayout) {
            root.addView(mProgressView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        } else {
            root.addView(mProgressView, 0);
        }
    }

    protected void hideProgress() {
        // Removed from whatever parent it has; the reference is dropped either way, so
        // showProgress can add a new one.
        if (mProgressView != null && mProgressView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mProgressView.getParent()).removeView(mProgressView);
        }
        mProgressView = null;
    }

    /** A paid pack is in use: asks the user to unlock or buy it before applying. */
    protected void showPurchaseDialog(StoreItem storeItem, String message) {
        LogUtils.log(getFragmentName(), "purchase needed: " + message);
        // Without an activity or a store item the request is only logged.
        if (mActivity != null && storeItem != null) {
            FragmentFactory.showUnlockFragment(mActivity, storeItem);
        }
    }

    /** Marks the selected item as being edited (drawn with its edit frame) or not. */
    protected void setEditingMode(boolean editing) {
        GraphicItem item = GraphicsItemHelper2.getSelectedItem();
        if (item != null) {
            // Nothing is marked when no item is selected, but the canvas is redrawn anyway.
            item.setEditing(editing);
        }
        refreshEditor();
    }

    protected boolean isCollageMode() {
        return AppConfig.isCollageMode();
    }

    /** While a photo is picked for a cell, the cells can't be dragged or swapped. */
    protected void initTemplateMode() {
        // Dragging is switched off globally, swapping only on this collage.
        GraphicsItemHelper2.setDragEnabled(false);
        if (itemView != null) {
            itemView.setSwapEnabled(false);
        }
    }

    protected void clearTemplateMode() {
        // Only dragging is switched back on; swapping stays as initTemplateMode left it.
        GraphicsItemHelper2.setDragEnabled(true);
    }

    /** Stops showing a store download's progress in mCurrentBgView. */
    protected void dismissPendingUpdate() {
        if (mCurrentBgView != null) {
            // Zero ids remove all four compound drawables, and the padding goes back to 0.
            mCurrentBgView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            mCurrentBgView.setCompoundDrawablePadding(0);
        }
        mCurrentBgId = null;
        mCurrentBgView = null;
    }

    /** Hides the collage panel's hint circle once the preference turned it off. */
    protected void updateAnimCircle() {
        // A nested panel looks for the circle in its parent's view, a top-level panel in its own.
        Fragment parent = getParentFragment();
        View root = parent != null ? parent.getView() : mRootView;
        View circle = root != null ? root.findViewById(R.id.circle_view) : null;
        if (circle != null) {
            // Set from the preference on every call, so the circle can also come back when the
            // preference is on.
            circle.setVisibility(AppPreferences.isShowAnimCircleEnabled(mContext) ? View.VISIBLE : View.GONE);
        }
    }

    /** White can be applied unless it is already the background of the whole collage. */
    protected boolean canApplyWhite() {
        // Without a background state this always allows white; otherwise it refuses only when the
        // type is 4 and no photo is selected.
        return mBgHelper == null || mBgHelper.getBgType() != 4
                || GraphicsItemHelper2.getSelectedItem() != null;
    }

    /** Before a custom picture: the blur source goes back to the collage's photos. */
    protected void resetBackgroundState() {
        if (mBgHelper != null) {
            mBgHelper.setSelectedItem(null);
        }
    }

    // Members of the photo picker panel (ImageGalleryFragment, layout fragment_gallery_layout).
    /** Slides this panel in from the bottom and gives it its height. */
    protected final PanelHelper panelHelper = new PanelHelper();
    /** Gives the editor's preview its own layout back. */
    protected final EditHelper editHelper = new EditHelper();
    /** The panel's folder chooser: its arrow, its folder name, the chooser (null if none). */
    protected View folderArrowView;
    protected View folderDropView;
    protected View folderPanelView;
    /**
     * While true, setFolderVisible cannot hide the folder list.
     */
    private boolean mFolderMode;

    /** After the collage was loaded again: the preview is fitted into contentRect anew. */
    protected void resetLayout() {
        // The old transform is cleared first; if the new fit then returns early, the preview stays
        // unscaled.
        restorePreview();
        if (isClipEnabled() && !isFullScreenEdit() && contentView != null) {
            fitPreview();
        }
    }

    /** Folder mode follows the panel's folder list: on while the list is shown. */
    protected void updateFolderState() {
        View list = findPanelView(R.id.gallery_folder_list);
        // Folder mode follows the list's visibility at the time of the call; a missing list turns
        // it off.
        setFolderMode(list != null && list.getVisibility() == View.VISIBLE);
    }

    /** Folder mode: the folder list is the panel's content; the chooser shows as selected. */
    protected void setFolderMode(boolean folderMode) {
        mFolderMode = folderMode;
        // The three chooser views share one selected state; missing views are skipped.
        for (View v : new View[]{folderArrowView, folderDropView, folderPanelView}) {
            if (v != null) {
                v.setSelected(folderMode);
            }
        }
    }

    /** Shows or hides the panel's folder list; in folder mode it stays shown. */
    protected void setFolderVisible(boolean visible) {
        View list = findPanelView(R.id.gallery_folder_list);
        if (list != null) {
            // Folder mode overrides a request to hide the list.
            list.setVisibility(visible || mFolderMode ? View.VISIBLE : View.GONE);
        }
    }

    /** Whether more photos may be picked: the photo grid is dimmed when it is full. */
    protected void setSelectEnabled(boolean enabled) {
        View grid = findPanelView(R.id.gallery_photo_list);
        if (grid != null) {
            // The grid is only dimmed to 0.6; taps on it are not blocked here.
            grid.setAlpha(enabled ? 1f : 0.6f);
        }
    }

    /** Scrolls the panel's photo grid to this position. */
    protected void scrollToPosition(int position) {
        View grid = findPanelView(R.id.gallery_photo_list);
        // Negative positions and non-RecyclerView grids are ignored.
        if (grid instanceof android.support.v7.widget.RecyclerView && position >= 0) {
            ((android.support.v7.widget.RecyclerView) grid).scrollToPosition(position);
        }
    }

    private View findPanelView(int id) {
        return mRootView != null ? mRootView.findViewById(id) : null;
    }

    /** Slides the panel (mRootView) up from below the screen and sets its height. */
    public final class PanelHelper {
        private boolean expanded;
        private int maxHeight;
        private int panelHeight;
        /**
         * The height from the layout file, read on the first apply so that collapsing returns to
         * it; null until then.
         */
        private Integer layoutHeight;

        /** Takes the folder chooser's views and puts the panel below the screen for show(). */
        public void init() {
            if (mRootView == null) {
                return;
            }
            folderArrowView = mRootView.findViewById(R.id.sign_more_less_view);
            folderDropView = mRootView.findViewById(R.id.photo_folder);
            folderPanelView = mRootView.findViewById(R.id.btn_choose_folder);
            // Moving the panel down by the screen height puts it fully below the screen until
            // show() slides it up.
            mRootView.setTranslationY(mRootView.getResources().getDisplayMetrics().heightPixels);
            // Also records the layout height before setExpanded or setOffsets can change it.
            apply();
        }

        /** Slides the panel up into place. */
        public void show() {
            if (mRootView != null) {
                // Animates the panel back to its laid-out place over 250 ms.
                mRootView.animate().translationY(0f).setDuration(250).start();
            }
        }

        /** Expanded: the panel is panelHeight tall (at most maxHeight); else its layout height. */
        public void setExpanded(boolean expanded) {
            this.expanded = expanded;
            apply();
        }

        /** maxHeight: the most the panel may cover (0 = no limit); panelHeight: its expanded height. */
        public void setOffsets(int maxHeight, int panelHeight) {
            this.maxHeight = maxHeight;
            this.panelHeight = panelHeight;
            apply();
        }

        private void apply() {
            ViewGroup.LayoutParams params = mRootView != null ? mRootView.getLayoutParams() : null;
            if (params == null) {
                return;
            }
            // Captured only once, so later changes made here are never mistaken for the layout's
            // own height.
            if (layoutHeight == null) {
                layoutHeight = params.height;
            }
            int height = layoutHeight;
            // E.g. maxHeight 800 and panelHeight 1000 give 800, maxHeight 0 gives 1000, and
            // panelHeight 0 keeps the layout height.
            if (expanded && panelHeight > 0) {
                height = maxHeight > 0 ? Math.min(maxHeight, panelHeight) : panelHeight;
            }
            // Layout params are written back only when the height changes, which avoids a layout
            // request for nothing.
            if (params.height != height) {
                params.height = height;
                mRootView.setLayoutParams(params);
            }
        }
    }

    /** Puts the editor's preview back as it was before the panel fitted it, and redraws. */
    public final class EditHelper {
        public void restore() {
            // Clears the panel's fit first, so refreshLayout lays out and redraws the unscaled
            // collage.
            restorePreview();
            refreshLayout();
        }
    }

    /** The collage menu's buttons (swap, delete, filter, flip, rotate), locked by panels. */
    public static final class BottomBar {
        /**
         * The activity's content view; buttons are looked up under it on every call.
         */
        private final View root;

        BottomBar(View root) {
            this.root = root;
        }

        /**
         * Buttons absent from the layout are skipped; a locked button is disabled and dimmed to
         * 0.4.
         */
        private void lock(int id, boolean locked) {
            View v = root != null ? root.findViewById(id) : null;
            if (v != null) {
                v.setEnabled(!locked);
                v.setAlpha(locked ? 0.4f : 1f);
            }
        }

        public void setSwapLocked(boolean locked) {
            lock(R.id.swap_layout, locked);
        }

        public void setDeleteLocked(boolean locked) {
            lock(R.id.delete_layout, locked);
        }

        public void setFilterLocked(boolean locked) {
            lock(R.id.filter_layout, locked);
        }

        public void setFlipLocked(boolean locked) {
            lock(R.id.flip_h_layout, locked);
            // Horizontal and vertical flip are always locked together.
            lock(R.id.flip_v_layout, locked);
        }

        public void setRotateLocked(boolean locked) {
            lock(R.id.rotate_layout, locked);
        }
    }
}
