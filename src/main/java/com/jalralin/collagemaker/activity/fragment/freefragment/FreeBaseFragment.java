/*
 * Base class for the free-layout editing fragments that ties their page navigation to the host
 * activity. Page calls go through FragmentFactory and FragmentStack, always with the fragment's
 * own mActivity as host. Batch refreshes reach the activity only when it is an ImageFreeActivity.
 * Loading and busy state are final no-ops, so no subclass can show them.
 */
package com.jalralin.collagemaker.activity.fragment.freefragment;

import android.os.Bundle;

import com.jalralin.collagemaker.activity.ImageFreeActivity;
import com.jalralin.collagemaker.activity.fragment.commonfragment.BaseMvpFragment;
import com.jalralin.collagemaker.activity.fragment.utils.FragmentFactory;
import com.jalralin.collagemaker.activity.fragment.utils.FragmentStack;
import com.jalralin.collagemaker.mvpview.BatchBackgroundView;
import com.jalralin.collagemaker.presenter.free.ImageFreePresenter;

public abstract class FreeBaseFragment<V extends BatchBackgroundView, P extends ImageFreePresenter<V>> extends BaseMvpFragment<V, P> implements BatchBackgroundView<P> {
  @Override
  public void refreshBatch() {
    // Under any other host activity the refresh request is dropped without error.
    if (mActivity instanceof ImageFreeActivity) {
      ((ImageFreeActivity) mActivity).refreshBatch();
    }
  }

  /**
   * Final and empty, so loading state from a presenter has no visible effect in any free fragment.
   */
  @Override
  public final void setLoading(boolean loading) {
  }

  @Override
  public final void setBusy(boolean busy) {

  }

  @Override
  public final void openPage(Class cls, Bundle bundle, boolean addToBackStack, boolean allowStateLoss) {
    // Both flags pass straight through: addToBackStack controls whether back returns here, and
    // allowStateLoss whether the change may happen after state is saved.
    FragmentFactory.showFragment(mActivity, cls, bundle, addToBackStack, allowStateLoss);
  }

  @Override
  public final void closePage(Class target) {
    FragmentFactory.removeFragment(mActivity, target);
  }

  @Override
  public final boolean isPageOpen(Class cls) {
    // Asks FragmentStack of this activity, so a page open in another activity counts as not open.
    return FragmentStack.isShowing(mActivity, cls);
  }
}
