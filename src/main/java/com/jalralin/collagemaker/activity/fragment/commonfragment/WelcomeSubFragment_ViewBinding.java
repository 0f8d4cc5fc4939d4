/*
 * Wires three views of WelcomeSubFragment to its onClick and unwires them. No fields are filled.
 * Each required view gets a debouncing listener, and the view is kept so unbind can remove that
 * listener.
 */
package com.jalralin.collagemaker.activity.fragment.commonfragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalralin.collagemaker.R;

public class WelcomeSubFragment_ViewBinding implements Unbinder {
  private WelcomeSubFragment target;

  private View viewBtnBack;

  private View viewTvBuy;

  private View viewBtnKeep;

  @UiThread
  public WelcomeSubFragment_ViewBinding(final WelcomeSubFragment target, View source) {
    this.target = target;

    View view;
    // Throws if btn_back is not in source; the string names the method for the error.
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
    WelcomeSubFragment target = this.target;
    // Guards against a second unbind, since target is cleared just below.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    // Each listener is removed before its view reference is dropped.
    viewBtnBack.setOnClickListener(null);
    viewBtnBack = null;
    viewTvBuy.setOnClickListener(null);
    viewTvBuy = null;
    viewBtnKeep.setOnClickListener(null);
    viewBtnKeep = null;
  }
}
