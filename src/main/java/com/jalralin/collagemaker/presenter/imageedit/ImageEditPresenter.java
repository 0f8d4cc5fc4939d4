/*
 * Presenter for the photo edit screen that turns menu taps, collage-menu button clicks and touch
 * events on graphic items into calls on the attached view, which opens and closes panels and
 * redraws. It shares state through the model (mModel), the view (mView) and the static selection
 * helpers in GraphicsItemHelper2, which most handlers read to decide what to do. A collage or
 * template build starts in startCollage or startTemplate, which go through startLoad to
 * PhotoGridManager. The manager then reports back through onTotal, onProgress, onSingleImage and
 * onLoadFinished. Because the presenter passes itself to loadPhotoGrid, those callbacks arrive on
 * this object and finish the screen setup.
 */
package com.jalralin.collagemaker.presenter.imageedit;

import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.jalralin.baseutils.utils.BundleBuilder;
import com.jalralin.baseutils.utils.ClickGuard;
import com.jalralin.baseutils.utils.ListUtils;
import com.jalralin.baseutils.utils.AnalyticsUtils;
import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.collagemaker.activity.BaseActivity;
import com.jalralin.collagemaker.activity.CollageMakerApplication;
import com.jalralin.collagemaker.activity.fragment.imagefragment.BaseImageFragment;
import com.jalralin.collagemaker.activity.fragment.imagefragment.ImageBackgroundFragment;
import com.jalralin.collagemaker.activity.fragment.imagefragment.ImageCollageFragment;
import com.jalralin.collagemaker.activity.fragment.imagefragment.ImageDoodleFragment;
import com.jalralin.collagemaker.activity.fragment.imagefragment.ImageFilterFragment;
import com.jalralin.collagemaker.activity.fragment.imagefragment.ImageFrameFragment;
import com.jalralin.collagemaker.activity.fragment.imagefragment.ImageGalleryFragment;
import com.jalralin.collagemaker.activity.fragment.imagefragment.ImageRatioFragment;
import com.jalralin.collagemaker.activity.fragment.imagefragment.ImageRotateFragment;
import com.jalralin.collagemaker.activity.fragment.imagefragment.ImageTextFragment;
import com.jalralin.collagemaker.activity.fragment.stickerfragment.ImageTattooFragment;
import com.jalralin.collagemaker.activity.fragment.stickerfragment.StickerFragment;
import com.jalralin.collagemaker.activity.fragment.stickerfragment.TattooFragment;
import com.jalralin.collagemaker.activity.fragment.utils.FragmentFactory;
import com.jalralin.collagemaker.appdata.AppConfig;
import com.jalralin.collagemaker.filter.ISCropFilter;
import com.jalralin.collagemaker.model.MenuItemModel;
import com.jalralin.collagemaker.model.background.BackgroundHelper;
import com.jalralin.collagemaker.photoproc.graphicsitems.PhotoGridManager;
import com.jalralin.collagemaker.store.bean.StoreTemplateItem;
import com.jalralin.collagemaker.presenter.base.BaseImageEditPresenter;
import com.jalralin.collagemaker.presenter.view.ImageEditView;
import com.jalralin.collagemaker.photoproc.graphicsitems.BodyItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicsItemHelper;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicsItemHelper2;
import com.jalralin.collagemaker.photoproc.graphicsitems.ImageItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.TextItem;
import com.jalralin.collagemaker.share.EventLogger2;
import com.jalralin.collagemaker.share.EventTracker;
import com.jalralin.collagemaker.share.ViewUtils;
import com.jalralin.collagemaker.store.StoreFrameFragment;
import com.jalralin.collagemaker.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implements GridLoadCallback so that startLoad can hand this presenter to
 * PhotoGridManager.loadPhotoGrid and receive the load's progress and completion here.
 */
public final class ImageEditPresenter extends BaseImageEditPresenter<ImageEditView> implements PhotoGridManager.GridLoadCallback {

    /**
     * The tag returned here also serves as the log tag in startLoad, onTotal and onSingleImage.
     */
    @Override
    public final String getTag() {
        return "ImageEditPresenterImpl";
    }

    @Override
    public final boolean isCloseOnBack() {
        return false;
    }

    @Override
    public final boolean isActive() {
        return super.isActive();
    }

    /**
     * Drops empty entries from the model's image paths and updates the view only when the list
     * actually shrank. The size is read before removeEmpty so the two counts can be compared.
     * Example: three paths with one empty leaves two, and 2 < 3 triggers reloadPhotoGrid. If no
     * entry is removed, nothing is called.
     */
    public final void refreshImagePaths() {
        if (isViewAttached()) {
            ArrayList<String> images = mModel.getImagePaths();
            int oldSize = images.size();

            ListUtils.removeEmpty(images);

            // An empty result is handled by mode. In collage mode the grid is reloaded for a frame
            // with a null first argument, but only if there were paths before; a list that was
            // already empty causes no reload. Outside collage mode the view shows the no-images
            // hint instead.
            if (images.size() == 0) {
                if (AppConfig.isCollageMode()) {
                    if (oldSize > 0) {
                        mView.reloadPhotoGridForFrame(null, images);
                    }
                } else {
                    mView.showNoImagesHint();
                }
            } else if (images.size() < oldSize) {
                mView.reloadPhotoGrid(images);
            }
        }
    }

    /**
     * Maps the menu item's id to the panel it opens. ImageCollageFragment is reused for the
     * background list, the layout and the border panels, and its FRAGMENT_TAG argument tells them
     * apart. ImageFilterFragment likewise serves both the effect and the adjust entries.
     */
    public final void handleMenuClick(BaseActivity activity, MenuItemModel menuItemModel) {
        mView.clearPanels();

        // menuId stays -1 when the model is null, when the click guard rejects a repeated tap, or
        // when nothing is selected. -1 falls to default and nothing opens, but the panels above
        // are already cleared.
        int menuId = -1;

        // The && chain short-circuits, so a null model never reaches the click guard and a
        // rejected tap never reaches the selection test.
        if (menuItemModel != null && ClickGuard.isClickAllowed("sclick:button-click")
                && GraphicsItemHelper2.isAnyItemSelected()) {

            menuId = menuItemModel.getId();

        }

        switch (menuId) {
            // Ratio
            case 1:
                mView.showFragment(ImageRatioFragment.class, null, false, false);
                break;
            // Background
            case 4:
                // With a custom background the dedicated background panel opens. Otherwise the
                // collage fragment opens on its background list.
                if (isViewAttached()) {
                    if (mModel.hasCustomBackground()) {
                        mView.showFragment(ImageBackgroundFragment.class, null, false, false);
                    } else {
                        Bundle args = new Bundle();
                        args.putString("FRAGMENT_TAG", "BackgroundListFragment");
                        mView.showFragment(ImageCollageFragment.class, args, false, true);
                    }
                }
                break;

            // Stickers menu
            case 5:
                mView.showFragment(StickerFragment.class, null, true, true);
                break;

            // Text
            case 6:
                mView.removeFragment(null);
                // Nothing stays selected, so the panel starts a new text.
                GraphicsItemHelper2.clearSelection();
                // menuItemModel cannot be null here, because menuId only leaves -1 when the model
                // was non-null, so getArgs is reached safely.
                mView.showFragment(ImageTextFragment.class, menuItemModel.getArgs(), false, true);
                break;

            // Effect
            case 3:
                mView.showFragment(ImageFilterFragment.class, null, false, true);
                break;

            case 7:
                mView.showFragment(ImageDoodleFragment.class, null, false, true);
                break;

            // Frame
            case 8:
                mView.showFragment(ImageFrameFragment.class, null, false, true);
                break;

            // Back
            case 9:
                mView.exitToMainMenu();
                break;

            // 替换图片
            case 10:
                // The gallery mode passed to the fragment depends on collage mode: 2 in collage
                // mode, 6 otherwise. openGallery uses 8 for the frame add path.
                Bundle args = new BundleBuilder().put("Key.Gallery.Mode",
                        AppConfig.isCollageMode() ? 2 : 6).build();
                mView.showFragment(ImageGalleryFragment.class, args, false, true);
                break;

            // Layout
            case 2:
                Bundle layoutArgs = new Bundle();
                layoutArgs.putString("FRAGMENT_TAG", "LayoutFragment");
                mView.showFragment(ImageCollageFragment.class, layoutArgs, false, true);
                break;

            // 描边
            case 11:
                Bundle borderArgs = new Bundle();
                borderArgs.putString("FRAGMENT_TAG", "BorderFragment");
                mView.showFragment(ImageCollageFragment.class, borderArgs, false, true);
                break;
            // 调整
            case 12:
                // Same filter panel as the effect entry, opened with Key.Adjust.Mode set to true.
                Bundle adjustArgs = new BundleBuilder().put("Key.Adjust.Mode", true).build();
                mView.showFragment(ImageFilterFragment.class, adjustArgs, false, true);
                break;
            // 100%显示
            case 16:
                // Prefers the currently selected image and falls back to the single image, so the
                // toggle still works when nothing is selected in a one-photo edit.
                ImageItem item = GraphicsItemHelper2.getCurrentImage() != null
                        ? GraphicsItemHelper2.getCurrentImage() : GraphicsItemHelper2.getSingleImage();

                if (item != null) {
                    String appendix = AppConfig.isCollageMode()
                            ? ":CollageMode" : ":EditMode";

                    // Toggles between the two scale states. If fit mode is on, or the item's fit
                    // type is 7, applyScale receives 1 while the view is set to fit mode 7 with
                    // fit enabled, and "Fit" is logged. In every other case applyScale receives 7,
                    // the view gets fit mode 1 with fit disabled, and "Original" is logged. The
                    // mode suffix turns the event into, for example, "Fit:CollageMode".
                    if (GraphicsItemHelper2.isFitMode()
                            || item.getFitType() == 7) {
                        applyScale(ViewUtils.getMenuHeight(context), 1);
                        mView.setFitMode(7);
                        mView.setFitEnabled(true);
                        EventTracker.logEvent(CollageMakerApplication.getAppContext(), "ImageEdit", "Edit", "Fit" + appendix);
                    } else {
                        applyScale(ViewUtils.getMenuHeight(context), 7);
                        mView.setFitMode(1);
                        mView.setFitEnabled(false);
                        EventTracker.logEvent(CollageMakerApplication.getAppContext(), "ImageEdit", "Edit", "Original" + appendix);
                    }
                }
                break;

            case 13:
                mView.showFragment(TattooFragment.class, null, true, true);
                break;
            case 14:
                // The store screen bypasses mView.showFragment. It is added through
                // FragmentFactory into the full-screen store container of the given activity.
                FragmentFactory.addFragment(activity, StoreFrameFragment.class, null,
                        R.id.full_screen_fragment_for_store, true);
                break;
            default:
                break;
        }
    }

    /**
     * Sets the swap and drag flags in the model before refreshView, so the redraw already reflects
     * them. The calls run only while a view is attached.
     */
    public final void swapImages() {
        if (isViewAttached()) {
            mView.hideCollageMenu(false);

            // 更新菜单
            mView.updateMenuForSelection();
            mModel.setSwapEnabled(true);
            mModel.setDragEnabled(true);
            mView.refreshView();
        }

    }
    /**
     * Returns a new listener on each call. It dispatches on the clicked view's id, and every
     * branch also logs an analytics event. Ids that are not listed fall through to default and do
     * nothing.
     */
    public final View.OnClickListener getMenuClickListener() {

        return new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                int id = view.getId();

                switch (id) {
                    case R.id.delete_layout: {
                        deleteSelected();
                        // The view is notified only after deleteSelected has run.
                        mView.onItemDeleted();

                        LogUtils.log("TesterLog-Collage", "点击拼图菜单<交换、镜像、旋转、删除>的删除按钮");
                        EventTracker.logEvent(CollageMakerApplication.getAppContext(),
                                "ImageEdit", "CollageMenu", "DeleteImage");
                        break;
                    }

                    case R.id.swap_layout: {
                        swapImages();

                        LogUtils.log("TesterLog-Collage", "点击拼图菜单<交换、镜像、旋转、删除>的交换按钮");
                        EventTracker.logEvent(CollageMakerApplication.getAppContext(),
                                "ImageEdit", "CollageMenu", "Swap");
                        break;
                    }

                    case R.id.flip_h_layout: {
                        flipHorizontal();
                        AnalyticsUtils.logEvent("ImageEdit:Flip");
                        LogUtils.log("TesterLog-Collage", "点击拼图菜单<交换、镜像、旋转、删除>的镜像按钮");
                        EventLogger2.logFeature(CollageMakerApplication.getAppContext(),
                                "ImageEdit", "CollageMenu", "FlipH");
                        break;
                    }
                    case R.id.flip_v_layout: {
                        flipVertical();
                        // Both flip buttons log the same AnalyticsUtils event. They differ in the
                        // logger and label that follow: FlipH goes through EventLogger2, while
                        // Flip goes through EventTracker.
                        AnalyticsUtils.logEvent("ImageEdit:Flip");
                        LogUtils.log("TesterLog-Collage", "点击拼图菜单<交换、镜像、旋转、删除>的镜像按钮");
                        EventTracker.logEvent(CollageMakerApplication.getAppContext(),
                                "ImageEdit", "CollageMenu", "Flip");
                        break;
                    }

                    // 90度旋转
                    case R.id.rotate_layout: {
                        // In free mode while previewing, the item is rotated in place by 90
                        // degrees. Otherwise the collage menu and the open fragments are cleared
                        // and the rotate panel opens instead.
                        if (GraphicsItemHelper2.isFreeMode() && GraphicsItemHelper2.isPreviewing()) {
                            rotateBy(90.0f);
                        } else {
                            mView.hideCollageMenu(false);
                            mView.removeFragment(null);
                            mView.showFragment(ImageRotateFragment.class, null, false, true);
                        }
                        AnalyticsUtils.logEvent("ImageEdit:Rotate90");
                        LogUtils.log("TesterLog-Collage", "点击拼图菜单<交换、镜像、旋转、删除>的90度旋转按钮");
                        EventTracker.logEvent(CollageMakerApplication.getAppContext(),
                                "ImageEdit", "CollageMenu", "Rotate90");
                        break;
                    }

                    // 打开相册
                    case R.id.gallery_layout: {
                        openGallery();
                        LogUtils.log("TesterLog-Collage", "点击拼图菜单<交换、镜像、旋转、删除>的选图按钮");
                        EventTracker.logEvent(CollageMakerApplication.getAppContext(),
                                "ImageEdit", "CollageMenu", "Gallery");
                        break;
                    }

                    case R.id.crop_layout: {
                        // The collage fragment is closed before the crop screen opens.
                        mView.removeFragment(ImageCollageFragment.class);

                        mView.cropImage();
                        EventTracker.logEvent(CollageMakerApplication.getAppContext(),
                                "ImageEdit", "CollageMenu", "Crop");
                        break;
                    }

                    case R.id.filter_layout: {
                        mView.hideCollageMenu(false);
                        mView.removeFragment(null);
                        mView.showFragment(ImageFilterFragment.class, null, false, true);
                        EventTracker.logEvent(CollageMakerApplication.getAppContext(),
                                "ImageEdit", "CollageMenu", "Filter");
                        break;
                    }

                    // 全部直接显示
                    case R.id.inside_layout: {
                        // Toggles the current image between fit types 1 and 2, using the same rule
                        // as onItemDoubleTap. An anchored image always gets 1 in free mode and 2
                        // otherwise, whatever its current type. An unanchored image flips from 2
                        // to 1, and from any other value, such as 1 or 7, to 2. When there is no
                        // current image the event is still logged.
                        ImageItem item = GraphicsItemHelper2.getCurrentImage();

                        if (item != null) {
                            int type;

                            if (item.isAnchored()) {
                                type = GraphicsItemHelper2.isFreeMode() ? 1 : 2;
                            } else {
                                type = item.getFitType() == 2
                                        ? 1 : 2;
                            }

                            item.setFitType(type);
                            // The bounds are recomputed after the fit type changes so that the
                            // refreshView below draws the new layout.
                            item.refreshBounds();
                            mView.setInsideFillMode(type);
                            mView.refreshView();
                        }
                        EventLogger2.logFeature(CollageMakerApplication.getAppContext(),
                                "ImageEdit", "CollageMenu", "Inside");
                        break;
                    }

                    // 关闭拼图菜单
                    case R.id.view_menu_mask: {
                        mView.hideCollageMenu(true);

                        LogUtils.log("TesterLog-Collage", "点击拼图父布局关闭拼图菜单");
                        EventTracker.logEvent(CollageMakerApplication.getAppContext(),
                                "ImageEdit", "CollageLayout", "CloseCollageMenu");
                        break;
                    }

                    default: {
                        // do nothing
                        break;
                    }
                }
            }
        };
    }



    /**
     * Opens the gallery in mode 8 for adding a photo. The isFragmentShown check keeps a second
     * gallery from stacking on an open one. AppConfig.frameGalleryPending is raised before the
     * panel is shown.
     */
    private void openGallery() {
        if (!mView.isFragmentShown(ImageGalleryFragment.class)) {
            EventTracker.logEvent(CollageMakerApplication.getAppContext(),
                    "ImageEdit", "Frame", "Add");

            Bundle args = new BundleBuilder().put("Key.Gallery.Mode", 8).build();
            AppConfig.frameGalleryPending = true;
            mView.hideCollageMenu(false);
            mView.removeFragment(null);
            mView.showFragment(ImageGalleryFragment.class, args, false, true);
        }
    }

    /**
     * Called when the selection moves from oldItem to newItem. Leaving a selectable item for one
     * that is not selectable hides the collage menu, passing true only when nothing is selected
     * now. Otherwise, moving from a text item to another non-null, non-text item hides the sub
     * menu. The sticker and tattoo checks below run in either case.
     */
    public final void onItemSelectionChanged(GraphicItem oldItem, GraphicItem newItem) {
        if (GraphicsItemHelper2.isSelectable(oldItem) && !GraphicsItemHelper2.isSelectable(newItem)) {
            mView.hideCollageMenu(newItem == null);
        } else if (GraphicsItemHelper2.isTextItem(oldItem) && newItem != null && !GraphicsItemHelper2.isTextItem(newItem)) {
            mView.hideSubMenu();
        }

        if (GraphicsItemHelper2.isStickerItem(newItem)) {
            mView.removeFragment(StickerFragment.class);
        }

        // Selecting a tattoo while the tattoo picker is open replaces the picker with
        // ImageTattooFragment.
        if (GraphicsItemHelper2.isTattooItem(newItem) && mView.isFragmentShown(TattooFragment.class)) {
            mView.removeFragment(TattooFragment.class);
            mView.showFragment(ImageTattooFragment.class, null, false, true);
        }
    }

    /**
     * Only removable items are handled. The selection is cleared right after removal, so it never
     * refers to the deleted item when the view refreshes.
     */
    public final void onItemRemoved(GraphicItem item) {
        if (GraphicsItemHelper2.isRemovable(item)) {
            GraphicsItemHelper2.removeItem(item);
            GraphicsItemHelper2.clearSelection();

            mView.hideSubMenu();
            mView.refreshView();
        }
    }

    /**
     * Mirrors a sticker or tattoo horizontally and marks the model dirty. Calling it twice
     * restores the original orientation. Other item kinds, or a detached view, are ignored.
     */
    public final void toggleItemFlag(GraphicItem item) {
        if (isViewAttached() && (GraphicsItemHelper2.isStickerItem(item) || GraphicsItemHelper2.isTattooItem(item))) {
            item.setFlipHorizontal(!item.isFlipHorizontal());
            mModel.setDirty(true);

            mView.refreshView();
        }
    }

    /**
     * A selectable item hides the collage menu, and a locked item drops the selection. The text
     * check that follows is separate, so a released text item also gets the sub menu hidden and
     * the shared GraphicsItemHelper state reset.
     */
    public final void onItemReleased(GraphicItem item) {
        if (GraphicsItemHelper2.isSelectable(item)) {
            mView.hideCollageMenu(true);
        } else if (GraphicsItemHelper2.isLocked(item)) {
            GraphicsItemHelper2.clearSelection();
        }

        if (GraphicsItemHelper2.isTextItem(item)) {
            mView.hideSubMenu();
            (GraphicsItemHelper.getInstance()).reset();
        }
    }

    /**
     * Runs several independent checks when a tap switches from oldItem to newItem. They cover the
     * collage menu, text editing, sticker editability and the tattoo panels, in that order.
     */
    public final void onItemSwitched(GraphicItem oldItem, GraphicItem newItem) {
        if (GraphicsItemHelper2.isSelectable(newItem)) {
            // Coming from a BodyItem to a selectable item clears the selection rather than
            // selecting. Otherwise, an image that can open the gallery opens it directly, and any
            // other image just makes the view editable.
            if (oldItem instanceof BodyItem) {
                GraphicsItemHelper2.clearSelection();
            } else {
                ImageItem item = GraphicsItemHelper2.getCurrentImage();

                if (item != null && item.canOpenGallery()) {
                    openGallery();
                } else {
                    mView.setEditable(true);
                }
            }
        } else {
            mView.hideCollageMenu(false);
        }

        // Entering text from a non-text item sets text edit mode 4. onItemDoubleTap sets mode 1
        // instead.
        if (!GraphicsItemHelper2.isTextItem(oldItem) && GraphicsItemHelper2.isTextItem(newItem)) {
            mView.setTextEditMode(4);
        }
        // Leaving a text item for a different, non-text item ends text editing. A text that
        // canEditText rejects is removed first, and the shared helper is reset only when there was
        // a current text. The sub menu and text panel are then hidden.
        if (oldItem != newItem && GraphicsItemHelper2.isTextItem(oldItem) && !GraphicsItemHelper2.isTextItem(newItem)) {

            TextItem textItem = GraphicsItemHelper2.getCurrentText();

            if (!GraphicsItemHelper2.canEditText(context, textItem)) {
                GraphicsItemHelper2.removeItem(textItem);
            }

            if (textItem != null) {
                (GraphicsItemHelper.getInstance()).reset();
            }

            mView.hideSubMenu();
            mView.hideTextFragment();

            LogUtils.log("TesterLog-Text", "单击预览界面取消Text编辑");
        }

        final GraphicItem selectedItem = GraphicsItemHelper2.getSelectedItem();
        // When a sticker becomes the new item, the item now selected in the helper is made
        // editable, provided one exists.
        if (GraphicsItemHelper2.isStickerItem(newItem) && selectedItem != null) {
            selectedItem.setEditable(true);
        }

        // An open tattoo picker is always closed here. ImageTattooFragment replaces it only if
        // tattoo items exist and that panel is not already showing.
        if (mView.isFragmentShown(TattooFragment.class)) {
            mView.removeFragment(TattooFragment.class);

            if (GraphicsItemHelper2.hasTattooItems() && !mView.isFragmentShown(ImageTattooFragment.class)) {
                mView.showFragment(ImageTattooFragment.class, null, false, true);
            }
        }

    }

    /**
     * A double tap on text reopens the text editor in mode 1. On other items the presenter reacts
     * only if the item is selectable and not previewing, or the tattoo panel is open. The image
     * work below is skipped entirely when there is no current image.
     */
    public final void onItemDoubleTap(GraphicItem item) {
        if (GraphicsItemHelper2.isTextItem(item)) {
            mView.hideSubMenu();
            mView.setTextEditMode(1);

            LogUtils.log("ImageEditPresenterImpl", "对Text双击");
            mView.resetTextEditor();
        } else {
            boolean reacts = (GraphicsItemHelper2.isSelectable(item) &&
                    !GraphicsItemHelper2.isPreviewing())
                    || mView.isFragmentShown(ImageTattooFragment.class);
            if (reacts) {
                LogUtils.log("ImageEditPresenterImpl", "TattooFragment DoubleTap");
                EventTracker.logEvent(context, "ImageEdit", "DoubleTap", "");

                if (item instanceof BodyItem) {
                    ((BodyItem) item).setFocusable(false);
                }
                ImageItem image = GraphicsItemHelper2.getCurrentImage();
                if (image != null) {
                    boolean showTattooFragment = mView.isFragmentShown(ImageTattooFragment.class);
                    // The fit type is toggled only when the tattoo panel is closed, using the same
                    // 1/2 rule as the inside button in getMenuClickListener. With the panel open
                    // the image keeps its fit type.
                    if (!showTattooFragment) {
                        if (image.isAnchored()) {
                            if (GraphicsItemHelper2.isFreeMode()) {
                                image.setFitType(1);
                            } else {
                                image.setFitType(2);
                            }
                        } else {
                            if (image.getFitType() == 2) {
                                image.setFitType(1);
                            } else {
                                image.setFitType(2);
                            }
                        }
                    }
                    // Clears the state of every tattoo item that is not locked. The cast to
                    // BodyItem is reached only after isTattooItem has matched the item.
                    for (GraphicItem graphicItem : GraphicsItemHelper2.getHelper().items) {
                        if (GraphicsItemHelper2.isTattooItem(graphicItem)
                                && !((BodyItem) graphicItem).isLocked()) {
                            graphicItem.clearState();
                        }
                    }
                    // The bounds are refreshed after any fit type change and before the menu is
                    // hidden and the view redrawn.
                    image.refreshBounds();
                    if (showTattooFragment) {
                        // The current image index is kept as the photo to select after the next
                        // load only when the tattoo panel is open.
                        GraphicsItemHelper2.setSavedIndexes(context, image.getItemIndex(), -1);
                    }
                    mView.hideCollageMenu(true);
                    mView.refreshView();
                }
            }
        }
    }

    /**
     * In free mode, or with free scaling enabled, the collage menu is left as it is. Only
     * otherwise is it hidden.
     */
    public final void resetMenuState() {
        if (GraphicsItemHelper2.isFreeMode()
                || GraphicsItemHelper2.isFreeScaleEnabled()) {
            return;
        }

        mView.hideCollageMenu(false);
    }

    public final void updateCanvasScale(AppCompatActivity activity) {
        // The fragment list is checked for null below. Only BaseImageFragment instances with a
        // root view block the rescale.
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // Rescale only when no image fragment currently has its view created
        boolean rescale = true;

        if (fragments != null) {
            int size = fragments.size();

            // The loop runs exactly once, and the labelled block only allows an early exit. rescale
            // ends false as soon as one BaseImageFragment has a root view. It ends true when the
            // list is null or empty, or holds no such fragment.
            while (true) {
                search:
                {
                    if (size != 0) {
                        Iterator<Fragment> iterator = fragments.iterator();

                        while (iterator.hasNext()) {
                            Fragment fragment = iterator.next();
                            if (fragment != null && fragment instanceof BaseImageFragment
                                    && ((BaseImageFragment) fragment).getRootView() != null) {
                                rescale = false;
                                break search;
                            }
                        }

                        rescale = true;
                        break search;
                    }

                    rescale = true;
                }
                break;
            }
        }

        if (rescale) {
            ImageItem item;
            float scale;
            // The current image is fetched inside the condition, and only once free mode and
            // previewing have both passed. A free image while previewing keeps its own free scale.
            // Every other case uses the scale for the current mode.
            if (GraphicsItemHelper2.isFreeMode()
                    && GraphicsItemHelper2.isPreviewing()
                    && GraphicsItemHelper2.isFreeImage(item = GraphicsItemHelper2.getCurrentImage())) {
                scale = GraphicsItemHelper2.getFreeScale(item);
            } else {
                scale = GraphicsItemHelper2.getScaleForMode(context, GraphicsItemHelper2.isFreeMode());
            }

            applyCanvasScale(scale);
        }

    }

    /**
     * Builds the collage: the grid is sized to rect, gets the canvas ratio for its photo count and
     * the crop filter, and the photos load into the layout pfs (null: the default layout for the
     * count). Progress and the end of the load come back through this presenter's GridLoadCallback.
     */
    public final void startCollage(ArrayList<String> paths, Rect rect, PointF[][] pfs, ISCropFilter filter, boolean fresh) {
        // Passes no template, so startLoad derives the canvas ratio from the photo count.
        startLoad(paths, rect, pfs, null, filter, fresh);
    }

    /**
     * Builds a store template: its cells, masks and overlay on a canvas of its icon's aspect; with
     * fresh set its stickers and texts are added too.
     */
    public final void startTemplate(ArrayList<String> paths, Rect rect, PointF[][] pfs, StoreTemplateItem frameBean,
            ISCropFilter filter, boolean fresh) {
        // Passes the template, so startLoad takes the canvas ratio from the template's icon size.
        startLoad(paths, rect, pfs, frameBean, filter, fresh);
    }

    /**
     * Shared setup for both entry points. It prepares the manager and the model, resets the view's
     * progress layout and then starts the asynchronous load with this presenter as the callback.
     * The crop filter and size must be set on the manager before loadPhotoGrid is called.
     */
    private void startLoad(ArrayList<String> paths, Rect rect, PointF[][] pfs, StoreTemplateItem frameBean,
            ISCropFilter filter, boolean fresh) {
        PhotoGridManager manager = PhotoGridManager.getInstance(context);
        if (fresh && filter == null) {
            // A new collage starts without the stickers, texts, doodle and filter of an earlier one
            // (back from the crop screen it is the same collage).
            GraphicsItemHelper.getInstance().clearAll();
            GraphicsItemHelper2.setFilter(0, null);
        }
        // The manager always receives the given filter, even when it is null. The model's filter
        // is updated only under the condition below.
        manager.setCropFilter(filter);
        manager.setSize(rect.width(), rect.height());
        updateModel();
        // the crop of a photo stays through the reloads of this collage (a new one starts uncropped)
        if (fresh || filter != null) {
            // Example: fresh with no filter clears the model's crop. A reload that is not fresh
            // and has no filter keeps the earlier crop. Any non-null filter replaces it.
            mModel.setCropFilter(filter);
        }
        // A null path list counts as zero photos, which takes the single-photo branch of getRatio
        // because count <= 1.
        int count = paths != null ? paths.size() : 0;
        // A template uses its icon width divided by height in float, so a 300 by 400 icon gives
        // 0.75. Without a template the helper chooses the ratio by whether there is at most one
        // photo.
        mModel.setRatio(frameBean != null ? (float) frameBean.iconSize.getWidth() / frameBean.iconSize.getHeight()
                : GraphicsItemHelper2.getRatio(context, count <= 1));
        if (isViewAttached()) {
            // The progress layout is reset and set to 0 before the load starts, and onProgress
            // then moves the same index forward.
            mView.resetEditLayout();
            mView.setEditLayoutIndexAsync(0);
        }
        LogUtils.log(getTag(), "start load: " + count + " photos, template=" + (frameBean != null) + ", fresh=" + fresh);
        // The false argument and the fresh flag are passed through unchanged. Passing this routes
        // the GridLoadCallback methods back here.
        manager.loadPhotoGrid(paths, pfs, frameBean, false, this, fresh);
    }

    @Override
    public final void onTotal(int total) {
        LogUtils.log(getTag(), "load total=" + total);
    }

    @Override
    public final void onProgress(int percent) {
        if (isViewAttached()) {
            mView.setEditLayoutIndexAsync(percent);
        }
    }

    @Override
    public final void onSingleImage(boolean singleImage) {
        LogUtils.log(getTag(), "single image=" + singleImage);
    }

    @Override
    public final void onLoadFinished() {
        updateModel();
        // the background picture (blur, gradient, pattern) is made for the photos just loaded
        BackgroundHelper.getInstance(context).apply();
        if (isViewAttached()) {
            mView.hideEditLayout();
            mView.showItemView();
            mView.refreshView();
            mView.showEditLayoutMenu();
            mView.autoShowFragment();
        }
    }
}
