/*
 * Ratio picker panel for the free-layout editor, shown as a horizontal list fed by RatioAdapter.
 * The ratio held by FreeItemManager when the view is built is kept in the ratio field and survives
 * recreation through RatioStateStore. Each pick from the adapter is written to preferences and the
 * presenter at once. Apply keeps the current pick; Cancel writes the kept starting ratio back.
 * Both close the panel with a reveal-out animation centred on the point passed in the arguments.
 */
package com.jalralin.collagemaker.activity.fragment.freefragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalralin.baseutils.utils.RevealAnimationUtils;
import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.collagemaker.activity.ImageFreeActivity;
import com.jalralin.collagemaker.activity.adapter.RatioAdapter;
import com.jalralin.collagemaker.activity.adapter.SpaceItemDecoration;
import com.jalralin.collagemaker.appdata.AppPreferences;
import com.jalralin.collagemaker.appdata.RatioStateStore;
import com.jalralin.collagemaker.mvp.base.BasePresenter;
import com.jalralin.collagemaker.presenter.free.FreeRatioPresenter;
import com.jalralin.collagemaker.presenter.view.FreeRatioView;
import com.jalralin.collagemaker.photoproc.freeitem.FreeItemManager;
import com.jalralin.collagemaker.share.EventTracker;
import com.jalralin.collagemaker.share.ViewUtils;
import com.jalralin.collagemaker.R;

public class FreeRatioFragment extends FreeBaseFragment implements RatioAdapter.OnRatioSelectedListener, FreeRatioView {
  @BindView(R.id.ratio_recyclerView)
  RecyclerView mRatioRecyclerView;
  @BindView(R.id.ratio_title)
  TextView mRatioTitle;
  @BindView(R.id.adjust_inner_border_layout)
  RelativeLayout mTitleBar;
  /**
   * Ratio in force when the panel opened, or 0 when it opened on the original ratio; Cancel
   * restores this value, and -1 only lasts until onViewCreated runs.
   */
  private float ratio = -1.0F;
  /**
   * Centre of the closing reveal animation, from the CENTRE_X and CENTRE_Y arguments; stays 0 when
   * there are no arguments.
   */
  private int centerX;
  private int centerY;
  /**
   * Set by the first commitRatio call, so the exit runs once even after repeated taps.
   */
  private boolean ratioCommitted = false;

  @Override
  protected final BasePresenter createPresenter() {
    return new FreeRatioPresenter((ImageFreeActivity) getActivity());
  }

  @Override
  protected final int getLayoutId() {
    return R.layout.fragment_ratio_layout;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    LogUtils.log("FreeRatioFragment", "onViewCreated: savedInstanceState=" + savedInstanceState);
    // The title bar starts hidden.
    ViewUtils.setVisible(mTitleBar, false);
    ViewUtils.applyTypeface(mContext, mRatioTitle);
    LinearLayout.LayoutParams ratioParams = (LinearLayout.LayoutParams) mRatioRecyclerView
        .getLayoutParams();
    // Height and bottom margin are set in code, so these values win over whatever the layout
    // declares.
    ratioParams.height = DimensionUtils.dpToPx(mContext, 89.0F);
    ratioParams.bottomMargin = DimensionUtils.dpToPx(mContext, 20.0F);
    mRatioRecyclerView.setLayoutParams(ratioParams);
    float ratio = FreeItemManager.getInstance().getRatio();
    if (FreeItemManager.getInstance().isOriginalRatio()) {
      // 0 is what the adapter gets when the manager reports the original ratio, and it is also
      // what Cancel later stores.
      ratio = 0.0F;
    }
    this.mRatioRecyclerView.setLayoutManager(new LinearLayoutManager(this.mActivity, LinearLayoutManager.HORIZONTAL, false));
    this.mRatioRecyclerView
        .addItemDecoration(new SpaceItemDecoration(DimensionUtils.dpToPx(this.mContext, 15.0F)));

    RatioAdapter ratioAdapter = new RatioAdapter(mContext, ratio,
        (ImageFreeActivity) mActivity);
    this.mRatioRecyclerView.setAdapter(ratioAdapter);
    ratioAdapter.setListener(this);
    // Only this field keeps the starting value; onRatioChanged uses a local, so later picks never
    // overwrite it.
    this.ratio = ratio;
    if (getArguments() != null) {
      this.centerX = getArguments().getInt("CENTRE_X");
      this.centerY = getArguments().getInt("CENTRE_Y");
    }
  }

  @Override
  public void onViewStateRestored(Bundle savedInstanceState) {
    super.onViewStateRestored(savedInstanceState);
    // RatioStateStore gets the current value as well, presumably as the value to keep when the
    // bundle holds none.
    ratio = RatioStateStore.restoreRatio(savedInstanceState, ratio);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    RatioStateStore.saveRatio(outState, ratio);
  }

  /**
   * The first call sets the flag and starts the reveal-out; every later call returns at once.
   */
  private void commitRatio() {
    if (!ratioCommitted) {
      ratioCommitted = true;
      RevealAnimationUtils.revealOut(mActivity, this, centerX, centerY);
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }

  @Override
  protected final String getFragmentName() {
    return "FreeRatioFragment";
  }

  @OnClick
  public void onClickBtnApply(View view) {
    // Free Apply
    commitRatio();
    EventTracker.logEvent(mContext, "FreeEdit", "Ratio", "Apply");
  }

  @OnClick
  public void onClickBtnCancel(View view) {
    // Free Cancel: after Apply the exit is under way and the applied ratio stays.
    if (!ratioCommitted) {
      // Rolls back any picks made while the panel was open by writing the starting ratio to both
      // preferences and presenter.
      AppPreferences.getPrefs(mContext).edit().putFloat("FreeRatio", ratio).apply();
      ((FreeRatioPresenter) mPresenter).setFreeRatio(ratio);
    }
    // Cancel after Apply skips the rollback above but still reaches this guarded call, which then
    // does nothing.
    commitRatio();
    EventTracker.logEvent(mContext, "FreeEdit", "Ratio", "Cancel");
  }

  @Override
  public final void onRatioChanged(int w, int h) {
    // Float division, so w=16, h=9 gives about 1.778; h=0 does not throw but yields infinity.
    float ratio = (float) w / (float) h;
    AppPreferences.getPrefs(mContext).edit().putFloat("FreeRatio", ratio).apply();
    ((FreeRatioPresenter) mPresenter).setFreeRatio(ratio);
  }
}
