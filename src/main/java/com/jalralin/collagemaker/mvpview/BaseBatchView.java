/*
 * Adds to BaseView the calls the batch presenters make: status text such as save percentages, a
 * refresh after each change, and hiding the loading state.
 */
package com.jalralin.collagemaker.mvpview;

import com.jalralin.collagemaker.mvppresenter.BaseBatchPresenter;

public interface BaseBatchView<P extends BaseBatchPresenter> extends BaseView<P> {

    void showMessage(String message);

    void refreshView();

    void hideLoading();
}
