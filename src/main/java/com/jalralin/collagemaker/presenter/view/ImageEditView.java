/*
 * Lists the calls ImageEditPresenter makes into the collage editor screen. They cover opening and
 * closing panels by fragment class, showing and enabling canvas layers and items, and updating the
 * collage and tools menus. They also cover the text editor and keyboard, and reloading the photo
 * grid with new file paths or for a template frame. It extends OnEditLayoutListener, so the same
 * screen also takes that interface's callbacks.
 */
package com.jalralin.collagemaker.presenter.view;

import android.os.Bundle;

import com.jalralin.collagemaker.activity.listener.OnEditLayoutListener;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicItem;
import com.jalralin.collagemaker.store.bean.StoreTemplateItem;

import java.util.ArrayList;

/**
 * What ImageEditPresenter asks of the collage editor screen.
 */
public interface ImageEditView extends OnEditLayoutListener {
    // panels
    void showFragment(Class fragment, Bundle args, boolean showMain, boolean isHugeFragment);

    /**
     * Closes the panel of that class; null closes every panel.
     */
    void removeFragment(Class clazz);

    /**
     * Lets the presenter check a panel's state before opening or closing it.
     */
    boolean isFragmentShown(Class fragment);

    void autoShowFragment();

    void refreshCollageFragments();

    /**
     * Closes panels and menus that a bottom-menu choice replaces.
     */
    void clearPanels();

    /**
     * Back from a sub menu to the editor's start menu.
     */
    void exitToMainMenu();

    // canvas
    void refreshView();

    void showItemView();

    void hideItemView();

    void setItemsEnabled(boolean enabled);

    void selectItem(GraphicItem item);

    void setCanvasScale(float scale);

    void showDoodleView();

    void hideDoodleView();

    void showBackgroundView();

    void hideBackgroundView();

    /**
     * Item-swap calls are used together with hideSwapToast around photo swapping in the grid.
     */
    void disableItemSwap();

    void hideSwapToast();

    void onItemDeleted();

    // collage menu and tools menu
    void hideCollageMenu(boolean tryReset);

    void updateMenuForSelection();

    void setEditable(boolean editable);

    void setInsideFillMode(int mode);

    /**
     * Tools menu mode: 7 = original size shown, 1 = fit.
     */
    void setFitMode(int menuIndex);

    /**
     * Shows the ratio and background buttons (outside template mode).
     */
    void setFitEnabled(boolean visible);

    void setToolsMenuVisible(boolean visible);

    void setButtonsClickable(boolean enable);

    void setMenuClickable(boolean enable);

    // text
    void hideSubMenu();

    void setTextEditMode(int mode);

    void resetTextEditor();

    void hideTextFragment();

    void hideKeyboard();

    void showExitMessage(int requestCode);

    // photos
    void showNoImagesHint();

    void reloadPhotoGrid(ArrayList<String> filePaths);

    void reloadPhotoGridForFrame(StoreTemplateItem frameItem, ArrayList<String> list);

    void cropImage();
}
