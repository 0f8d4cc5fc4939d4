/*
 * Binds WelcomeSubFragment2's views and clicks, and releases them. The constructor looks up each
 * required view in source and stores three of them in the fragment's fields. Four clickable views
 * get a debouncing listener that forwards to target.onClick. The binding keeps its own references
 * to those four views so unbind can detach the listeners and clear the fragment's fields.
 */
package com.jalralin.collagemaker.activity.fragment.commonfragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalralin.collagemaker.R;

public class WelcomeSubFragment2_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a second unbind finds it null and throws.
   */
  private WelcomeSubFragment2 target;

  private View viewBtnBack;

  private View viewTvBuy;

  private View viewTvDetails;

  private View viewBtnKeep;

  @UiThread
  public WelcomeSubFragment2_ViewBinding(final WelcomeSubFragment2 target, View source) {
    this.target = target;

    View view;
    // findRequiredView and findRequiredViewAsType throw if the id is missing from source, and the
    // string names the field for that message.
    target.mTvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'mTvTip'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_details, "field 'mTvDetails' and method 'onClick'");
    // tv_details is both a field and a click source, so one lookup serves both.
    target.mTvDetails = Utils.castView(view, R.id.tv_details, "field 'mTvDetails'", TextView.class);
    viewTvDetails = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Only a field here; the listener for details_btn_back inside this panel is set by the
    // fragment.
    target.mProDetails = Utils.findRequiredView(source, R.id.layout_pro_details, "field 'mProDetails'");
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onClick'");
    viewBtnBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_buy, "method 'onClick'");
    viewTvBuy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_keep, "method 'onClick'");
    viewBtnKeep = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    WelcomeSubFragment2 target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mTvTip = null;
    target.mTvDetails = null;
    target.mProDetails = null;

    // Listeners are removed so the views no longer hold forwarding objects that reference the
    // fragment.
    viewTvDetails.setOnClickListener(null);
    viewTvDetails = null;
    viewBtnBack.setOnClickListener(null);
    viewBtnBack = null;
    viewTvBuy.setOnClickListener(null);
    viewTvBuy = null;
    viewBtnKeep.setOnClickListener(null);
    viewBtnKeep = null;
  }
}
