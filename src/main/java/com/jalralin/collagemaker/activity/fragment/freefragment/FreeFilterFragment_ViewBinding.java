/*
 * Binds only the apply button of FreeFilterFragment: the button has no field, just a debounced
 * click listener that calls onClickBtnApply with the clicked view. unbind removes that listener so
 * the button no longer holds the fragment, and a second unbind throws IllegalStateException.
 */
package com.jalralin.collagemaker.activity.fragment.freefragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalralin.collagemaker.R;

public class FreeFilterFragment_ViewBinding implements Unbinder {
  private FreeFilterFragment target;

  private View viewApply;

  public FreeFilterFragment_ViewBinding(final FreeFilterFragment target, View source) {
    this.target = target;

    View view;
    // Throws if the layout has no btn_apply view.
    view = Utils.findRequiredView(source, R.id.btn_apply, "method 'onClickBtnApply'");
    viewApply = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.onClickBtnApply(p0);
      }
    });
  }

  @Override
  public final void unbind() {
    FreeFilterFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    viewApply.setOnClickListener(null);
    viewApply = null;
  }
}
