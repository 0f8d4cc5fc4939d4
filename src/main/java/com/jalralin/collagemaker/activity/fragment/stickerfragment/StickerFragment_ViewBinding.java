/*
 * Binds the fragment's layout views into its fields by id, failing if a required view is missing
 * or has the wrong type. It also wires the apply button to onClickBtnApply. The constructor binds
 * and unbind clears everything; unbind works only once.
 */
package com.jalralin.collagemaker.activity.fragment.stickerfragment;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageButton;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalralin.collagemaker.activity.widget.HistoryStickerView;
import com.jalralin.collagemaker.activity.widget.HorizontalTabPageIndicator;
import com.jalralin.collagemaker.R;

public class StickerFragment_ViewBinding implements Unbinder {
  private StickerFragment target;

  /**
   * Kept so unbind can detach the click listener after the fragment's field has been nulled.
   */
  private View btnApplyView;

  public StickerFragment_ViewBinding(final StickerFragment target, View source) {
    this.target = target;

    View view;
    target.mTopTabLayout = Utils.findRequiredViewAsType(source, R.id.top_tab_layout, "field 'mTopTabLayout'", ViewGroup.class);
    target.mPageIndicator = Utils.findRequiredViewAsType(source, R.id.page_indicator, "field 'mPageIndicator'", HorizontalTabPageIndicator.class);
    view = Utils.findRequiredView(source, R.id.btn_apply, "field 'mBtnApply' and method 'onClickBtnApply'");
    target.mBtnApply = Utils.castView(view, R.id.btn_apply, "field 'mBtnApply'", AppCompatImageButton.class);
    btnApplyView = view;
    // The debouncing listener drops rapid repeated clicks before calling onClickBtnApply.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.onClickBtnApply(v);
      }
    });
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
    target.mHistoryStickerView = Utils.findRequiredViewAsType(source, R.id.history_sticker_view, "field 'mHistoryStickerView'", HistoryStickerView.class);
  }

  @Override
  public final void unbind() {
    StickerFragment target = this.target;
    // A second unbind throws, because target was set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopTabLayout = null;
    target.mPageIndicator = null;
    target.mBtnApply = null;
    target.mViewPager = null;
    target.mHistoryStickerView = null;

    btnApplyView.setOnClickListener(null);
    btnApplyView = null;
  }
}
