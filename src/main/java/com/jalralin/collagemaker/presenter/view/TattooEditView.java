package com.jalralin.collagemaker.presenter.view;

/**
 * The tattoo editing panel as TattooEditPresenter drives it.
 */
public interface TattooEditView {
    /** Back to opacity mode with the controls re-read from the selected tattoo. */
    void resetEditState();

    /** Closes the tattoo editing panel. */
    void backToMainPage();

    /** Enables or disables the apply/cancel tool bar. */
    void setToolBarClickable(boolean clickable);
}
