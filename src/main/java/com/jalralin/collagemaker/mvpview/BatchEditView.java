/*
 * Lists what the batch edit screen shows: the crop, edit and adjust panels and the preset list. It
 * also covers the save and share dialogs, save success or failure, and save progress. The rest are
 * the picked and saved photo lists, the selected tab and current position, and enable switches for
 * cropping, editing, filters, borders and blur.
 */
package com.jalralin.collagemaker.mvpview;

import com.jalralin.collagemaker.mvp.presenter.BaseEditPresenter;
import com.jalralin.collagemaker.store.bean.StoreTemplateItem;

import java.util.ArrayList;

public interface BatchEditView<P extends BaseEditPresenter> extends BaseView<P>{

    void showCropPanel();

    void hideCropPanel();

    void showEditPanel();

    boolean isSaving();

    void showSaveDialog();

    void hideSaveDialog();

    void showShareDialog();

    void hideShareDialog();

    void showSaveSuccess();

    void showSaveFailed();

    void showPickedPhotos(ArrayList<String> pickedPaths);

    void showSavedPhotos(StoreTemplateItem item, ArrayList<String> savedPaths);

    void setSelectedTab(int itemId);

    void updateSaveProgress(int percent, int total);

    void setCurrentPosition(int position);

    void setCropEnabled(boolean isEnable);

    void setEditEnabled(boolean isEnable);

    void setFilterEnabled(boolean isEnable);

    void setBorderEnabled(boolean isEnable);

    void setBlurEnabled(boolean isEnable);

    void showPresetList();

    void hidePresetList();

    void showAdjustPanel();

    void hideAdjustPanel();

    void resetPanels();
}
