package com.jalralin.collagemaker.presenter.view;

import com.jalralin.collagemaker.mvpview.BatchBackgroundView;
import com.jalralin.collagemaker.presenter.free.FreeEditPresenter;

import java.util.ArrayList;

/**
 * The free-style editor screen as FreeEditPresenter drives it.
 */
public interface FreeEditView extends BatchBackgroundView<FreeEditPresenter> {
    /**
     * Leaves the editor (nothing left to edit).
     */
    void finishEditing();

    /**
     * Some photos are gone; the editor keeps only these paths.
     */
    void updateFilePaths(ArrayList<String> filePaths);

    /**
     * Shows or hides the menu of the selected photo (crop, filter, flip).
     */
    void setMenuVisible(boolean visible);

    /**
     * Brings the photo menu in line with the current selection.
     */
    void refreshMenu();

    /**
     * Opens the text page to edit the selected text.
     */
    void openTextEditor();

    /**
     * Shows the text page for a text item that became current.
     */
    void showTextPanel();

    /**
     * Opens the given bottom panel page; null closes the open one.
     */
    void setActivePanel(Class<?> panel);

    /**
     * Opens the crop screen for the selected photo.
     */
    void openCrop();
}
