/*
 * Handles events from the free-layout canvas and its photo menu, passing them to the view and to
 * shared editor state. Photo paths are kept in the FreeItemManager singleton, and the activity
 * holds the matching FreeImageSource list. addImages and onItemDeleted update both, so the two
 * lists stay in step. The selection, switch and deselect callbacks decide when the photo menu
 * shows and when text editing starts or ends. Deleting the photo the editor is showing moves the
 * editor to another photo, or empties it when none are left. The menu listener applies flip, crop
 * and filter actions to the selected photo.
 */
package com.jalralin.collagemaker.presenter.free;

import android.view.View;

import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.baseutils.utils.ListUtils;
import com.jalralin.collagemaker.activity.CollageMakerApplication;
import com.jalralin.collagemaker.activity.ImageFreeActivity;
import com.jalralin.collagemaker.activity.fragment.freefragment.FreeBackgroundFragment;
import com.jalralin.collagemaker.activity.fragment.freefragment.FreeFilterFragment;
import com.jalralin.collagemaker.activity.fragment.stickerfragment.StickerFragment;
import com.jalralin.collagemaker.presenter.view.FreeEditView;
import com.jalralin.collagemaker.photoproc.freeitem.FreeImageSource;
import com.jalralin.collagemaker.photoproc.freeitem.FreeItem;
import com.jalralin.collagemaker.photoproc.freeitem.FreeItemEditor;
import com.jalralin.collagemaker.photoproc.freeitem.FreeItemManager;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicsItemHelper;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicsItemHelper2;
import com.jalralin.collagemaker.photoproc.graphicsitems.TextItem;
import com.jalralin.collagemaker.share.EventTracker;
import com.jalralin.collagemaker.R;

import java.util.ArrayList;
import java.util.Iterator;

public final class FreeEditPresenter extends ImageFreePresenter<FreeEditView> {
    @Override
    public final String getTag() {
        return "FreeEditPresenter";
    }

    public FreeEditPresenter(ImageFreeActivity activity) {
        super(activity);
    }

    @Override
    public final boolean isCloseOnBack() {
        return false;
    }

    /**
     * Checks the stored paths. With allowEmpty false, a null list or a list left empty after
     * filtering ends editing; with true, both are tolerated. Entries that ListUtils.removeEmpty
     * drops are taken out of the list in place. The view only receives the list when something was
     * dropped: 3 paths with 1 removed leaves 2 < 3, so updateFilePaths runs, while 3 kept paths
     * send nothing.
     */
    public final void loadFilePaths(boolean allowEmpty) {
        final ArrayList<String> filePaths = FreeItemManager.getInstance().getFilePaths();
        if ((filePaths == null) && !allowEmpty) {
            LogUtils.log("FreeEditPresenter", "onResume filePaths = null");
            this.mView.finishEditing();
        } else if (filePaths != null) {
            // The size is taken before filtering, so the comparison below can tell whether
            // anything was removed.
            int size = filePaths.size();
            ListUtils.removeEmpty(filePaths);
            if (filePaths.size() == 0) {
                if (!allowEmpty)
                    this.mView.finishEditing();
            } else if (filePaths.size() < size)
                this.mView.updateFilePaths(filePaths);
        }
    }

    /**
     * The new sources go after the existing ones in allSources, which becomes the list in both the
     * manager and the activity. Only the new ones are passed to addFreeImageSources. For example,
     * 2 existing sources and 3 picked paths give an allSources of 5 and an addedSources of 3.
     */
    public final void addImages(ArrayList<String> filePaths) {
        LogUtils.log("FreeEditPresenter", "addImage filePaths.size = " + filePaths.toString());
        FreeItemManager manager = FreeItemManager.getInstance();
        manager.addFilePaths(filePaths);
        ArrayList<FreeImageSource> allSources = new ArrayList<>();
        ArrayList<FreeImageSource> addedSources = new ArrayList<>();
        ArrayList<FreeImageSource> currentSources = mActivity.getFreeImageSources();
        // A null current list counts as empty, so the first add starts with no sources.
        if (currentSources != null) {
            allSources.addAll(currentSources);
        }
        for (String path : filePaths) {
            FreeImageSource source = new FreeImageSource(path);
            addedSources.add(source);
            allSources.add(source);
        }
        manager.setImageSources(allSources);
        mActivity.setFreeImageSources(allSources);
        mActivity.addFreeImageSources(addedSources);
    }

    /**
     * Hides the photo menu when the selection moves from a photo to something that is not a photo.
     * Refreshes the menu when it moves from text to a non-null, non-text item. Closes the sticker
     * page whenever the new item is a sticker.
     */
    public final void onSelectionChanged(GraphicItem oldItem, GraphicItem newItem) {
        if (GraphicsItemHelper2.isFreeItem(oldItem) && !GraphicsItemHelper2.isFreeItem(newItem)) {
            this.mView.setMenuVisible(false);
        } else if (GraphicsItemHelper2.isTextItem(oldItem) && (newItem != null)
                && (!GraphicsItemHelper2.isTextItem(newItem))) {
            this.mView.refreshMenu();
        }
        if (GraphicsItemHelper2.isStickerItem(newItem)) {
            this.mView.closePage(StickerFragment.class);
        }
    }

    /**
     * Only deletable items are handled. For a photo, its source is removed from the activity's
     * list, from the item panel and from the manager's paths, and the manager then gets the
     * shortened list; this only happens when the activity's list is non-empty. If the editor was
     * active on the deleted photo with no current item, it switches to the first remaining photo.
     * If no photo is left, it is set to MODE_EMPTY and the background page is closed.
     */
    public final void onItemDeleted(GraphicItem item) {
        if (GraphicsItemHelper2.isDeletable(item)) {
            boolean isFreeItem = item instanceof FreeItem;
            if (isFreeItem) {
                FreeImageSource imageSource = ((FreeItem) item).getImageSource();
                ArrayList<FreeImageSource> imageSources = mActivity.getFreeImageSources();
                Iterator<FreeImageSource> iterator;
                if ((imageSources != null) && (imageSources.size() > 0)) {
                    iterator = imageSources.iterator();
                    while (true) {
                        if (!iterator.hasNext())
                            break;
                        // Compares by reference and stops at the first match, so another source
                        // with the same path stays in the list.
                        if (iterator.next() == imageSource) {
                            iterator.remove();
                            break;
                        }
                    }
                    if (initItemPanel()) {
                        itemPanel.removeImage(imageSource);
                    }
                    FreeItemManager.getInstance().removeFilePath(imageSource.getPath());
                    FreeItemManager.getInstance().setImageSources(imageSources);
                    this.mView.setMenuVisible(false);
                }
            }
            // These calls run before the editor check below, so getFreeItems is read after the
            // item has been removed.
            GraphicsItemHelper2.removeItem(item);
            GraphicsItemHelper2.clearSelection();
            if ((freeItemEditor.isActive()) && (freeItemEditor.getCurrentItem() == null) && (freeItemEditor.getFreeItem() == item)) {
                if (GraphicsItemHelper2.getFreeItems().size() > 0)
                    freeItemEditor.setFreeItem(GraphicsItemHelper2.getFreeItems().get(0));
                else {
                    freeItemEditor.setMode(FreeItemEditor.MODE_EMPTY);
                    mView.closePage(FreeBackgroundFragment.class);
                }
                freeItemEditor.notifyChanged();
                if (initItemPanel()) {
                    itemPanel.clearPanel();
                }
            }
            mView.refreshMenu();
            mView.refreshBatch();
        }
    }

    public final void onItemFlipped(GraphicItem item) {
        if (GraphicsItemHelper2.isStickerItem(item)) {
            // true ^ x is a logical not, so each call toggles the horizontal mirror. Only stickers
            // are flipped here, and the editor is marked dirty before the redraw.
            item.setFlipHorizontal(true ^ item.isFlipHorizontal());
            freeItemEditor.setDirty(true);
            mView.refreshBatch();
        }
    }

    public final void onTextDoubleTapped(GraphicItem item) {
        if (GraphicsItemHelper2.isTextItem(item)) {
            LogUtils.log("FreeEditPresenter", "对Text双击");
            this.mView.openTextEditor();
        }
    }

    /**
     * Shows the photo menu only when the new item is a photo. Moving from a non-text item to text
     * starts editing and opens the text panel. Moving from text to a non-text item ends the edit,
     * after first removing the selected text item if canEditText rejects it. Selecting a sticker
     * marks the current selection dirty.
     */
    public final void onItemSwitched(GraphicItem oldItem, GraphicItem newItem) {
        if (GraphicsItemHelper2.isFreeItem(newItem)) {
            this.mView.setMenuVisible(true);
        } else {
            this.mView.setMenuVisible(false);
        }
        if ((!GraphicsItemHelper2.isTextItem(oldItem)) && (GraphicsItemHelper2.isTextItem(newItem))) {
            newItem.setEditing(true);
            this.mView.showTextPanel();
        }
        TextItem textItem;
        if (oldItem != newItem) {
            if ((GraphicsItemHelper2.isTextItem(oldItem)) && (!GraphicsItemHelper2.isTextItem(newItem))) {
                // The text item is read from the current selection, not from oldItem.
                textItem = GraphicsItemHelper2.getSelectedTextItem();
                if (textItem != null && !GraphicsItemHelper2.canEditText(context, textItem)) {
                    GraphicsItemHelper2.removeItem(textItem);
                }
                if (textItem != null) {
                    GraphicsItemHelper.getInstance().finishTextEdit();
                }
                this.mView.refreshMenu();
                LogUtils.log("TesterLog-Text", "单击预览界面取消Text编辑");
            }
        }
        GraphicItem selectedItem = GraphicsItemHelper2.getSelectedItem();
        if ((GraphicsItemHelper2.isStickerItem(newItem)) && (selectedItem != null)) {
            selectedItem.setDirty(true);
        }
    }

    /**
     * A deselected photo hides the menu. Any other item clears the selection only when
     * shouldClearSelection allows it. Text items also refresh the menu and end text editing.
     */
    public final void onItemDeselected(GraphicItem item) {
        if (GraphicsItemHelper2.isFreeItem(item)) {
            this.mView.setMenuVisible(false);
        } else if (GraphicsItemHelper2.shouldClearSelection(item)) {
            GraphicsItemHelper2.clearSelection();
        }
        if (GraphicsItemHelper2.isTextItem(item)) {
            this.mView.refreshMenu();
            GraphicsItemHelper.getInstance().finishTextEdit();
        }
    }

    /**
     * Returns a new listener on each call, and clicks are routed by view id; ids not listed here
     * do nothing. The flip buttons skip the toggle and redraw when no photo is selected, but they
     * still log the event.
     */
    public final android.view.View.OnClickListener getMenuClickListener() {

        return new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                switch (view.getId()) {
                    case R.id.free_menu_mask:
                        mView.setMenuVisible(false);
                        LogUtils.log("TesterLog-Collage", "点击拼图父布局关闭拼图菜单");
                        EventTracker.logEvent(CollageMakerApplication.getAppContext(), "ImageEdit", "FreeLayout", "CloseFreeMenu");
                        break;
                    case R.id.btn_flip_h:
                        FreeItem horizontalItem = GraphicsItemHelper2.getSelectedFreeItem();
                        if (horizontalItem != null) {
                            horizontalItem.setFlipHorizontal(true ^ horizontalItem.isFlipHorizontal());
                            mView.refreshBatch();
                        }
                        LogUtils.log("TesterLog-Collage", "点击拼图菜单<交换、镜像、旋转、删除>的镜像按钮");
                        EventTracker.logEvent(CollageMakerApplication.getAppContext(), "ImageEdit", "FreeMenu", "Flip");
                        break;
                    case R.id.btn_flip_v:
                        FreeItem verticalItem = GraphicsItemHelper2.getSelectedFreeItem();
                        if (verticalItem != null) {
                            verticalItem.setFlipVertical(true ^ verticalItem.isFlipVertical());
                            mView.refreshBatch();
                        }
                        LogUtils.log("TesterLog-Collage", "点击拼图菜单<交换、镜像、旋转、删除>的镜像按钮");
                        EventTracker.logEvent(CollageMakerApplication.getAppContext(), "ImageEdit", "FreeMenu", "FlipV");
                        break;
                    case R.id.btn_menu_crop:
                        mView.setActivePanel(null);
                        mView.openCrop();
                        EventTracker.logEvent(CollageMakerApplication.getAppContext(), "ImageEdit", "FreeMenu", "Crop");
                        break;
                    case R.id.btn_menu_filter:
                        mView.setMenuVisible(false);
                        mView.setActivePanel(null);
                        mView.openPage(FreeFilterFragment.class, null, false, true);
                        EventTracker.logEvent(CollageMakerApplication.getAppContext(), "ImageEdit", "FreeMenu", "Filter");
                        break;
                    default:
                }
            }
        };
    }

}
