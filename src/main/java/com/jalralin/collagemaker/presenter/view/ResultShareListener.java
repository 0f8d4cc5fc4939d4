package com.jalralin.collagemaker.presenter.view;

/**
 * A result page as its ResultPresenter sees it.
 */
public interface ResultShareListener {
    /**
     * Goes back to the editor with the same photos; false when the page could not.
     */
    boolean returnToEditor();

    /** Shows the Home button (once the image has been shared, the way home is offered). */
    void showHomeButton();
}
