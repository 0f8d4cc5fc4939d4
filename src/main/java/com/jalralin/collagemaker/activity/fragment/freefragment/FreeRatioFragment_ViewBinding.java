/*
 * Butter Knife style binder for FreeRatioFragment. The constructor fills the fragment's three view
 * fields from the inflated layout and hooks the Apply and Cancel buttons to their handlers. unbind
 * reverses this once: it clears the fields and listeners so the views no longer refer to the
 * fragment.
 */
package com.jalralin.collagemaker.activity.fragment.freefragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalralin.collagemaker.R;

public class FreeRatioFragment_ViewBinding implements Unbinder {
  private FreeRatioFragment target;
  private View btnApplyView;
  private View btnCancelView;

  public FreeRatioFragment_ViewBinding(FreeRatioFragment target, View source) {
    this.target = target;

    // Required lookups: the quoted text names the field or method in the error raised when the
    // view is missing from the layout.
    target.mRatioRecyclerView = Utils.findRequiredViewAsType(source, R.id.ratio_recyclerView, "field 'mRatioRecyclerView'",
        RecyclerView.class);
    target.mRatioTitle = Utils.findRequiredViewAsType(source, R.id.ratio_title, "field 'mRatioTitle'", TextView.class);
    target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.adjust_inner_border_layout, "field 'mTitleBar'",
        RelativeLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_apply, "method 'onClickBtnApply'");
    // The button is kept so unbind can detach its listener later.
    btnApplyView = view;
    // DebouncingOnClickListener turns a burst of near-simultaneous taps into a single handler
    // call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.onClickBtnApply(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onClickBtnCancel'");
    btnCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.onClickBtnCancel(p0);
      }
    });
  }

  @Override
  public final void unbind() {
    FreeRatioFragment target = this.target;
    // A second unbind fails fast instead of clearing twice.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    } else {
      this.target = null;
      target.mRatioRecyclerView = null;
      target.mRatioTitle = null;
      target.mTitleBar = null;
      // Listeners are removed before the references are dropped, so a late tap cannot reach the
      // released fragment.
      btnApplyView.setOnClickListener(null);
      btnApplyView = null;
      btnCancelView.setOnClickListener(null);
      btnCancelView = null;
    }
  }
}
