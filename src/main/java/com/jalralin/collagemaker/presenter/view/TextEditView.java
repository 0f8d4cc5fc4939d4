package com.jalralin.collagemaker.presenter.view;

import android.text.Layout;

/**
 * The text editing screen as TextEditPresenter drives it.
 */
public interface TextEditView {
    /** Shows the activity's apply-edit button, which is shown only for non-empty text. */
    void setApplyButtonVisible(boolean visible);

    /** Marks the alignment buttons; text of fewer than two lines has none. */
    void setAlignment(int lineCount, Layout.Alignment alignment);
}
