/*
 * Wires the background, border and ratio TextView buttons of a FreeBgRatioBorderFragment, plus
 * three selection-marker views, from an inflated layout into the fragment's fields. Each button's
 * click passes through a DebouncingOnClickListener to the fragment's single onClickView, which
 * gets the clicked view and must tell the buttons apart by it. The three button views are also
 * kept here so that unbind can detach their listeners. unbind may run only once, and afterwards
 * the fragment's six fields are null.
 */
package com.jalralin.collagemaker.activity.fragment.freefragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalralin.collagemaker.R;

public class FreeBgRatioBorderFragment_ViewBinding implements Unbinder {
  private FreeBgRatioBorderFragment target;

  private View viewBackground;

  private View viewBorder;

  private View viewRatio;

  public FreeBgRatioBorderFragment_ViewBinding(final FreeBgRatioBorderFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from source, so the layout must contain all six
    // ids; the string names the field and method for that error message.
    view = Utils.findRequiredView(source, R.id.free_background, "field 'mBtnBackground' and method 'onClickView'");
    target.mBtnBackground = Utils.castView(view, R.id.free_background, "field 'mBtnBackground'", TextView.class);
    viewBackground = view;
    // The debouncing listener suppresses rapid repeat clicks, so a quick double tap reaches
    // onClickView once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.free_border, "field 'mBtnBorder' and method 'onClickView'");
    target.mBtnBorder = Utils.castView(view, R.id.free_border, "field 'mBtnBorder'", TextView.class);
    viewBorder = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.free_ratio, "field 'mBtnRatio' and method 'onClickView'");
    target.mBtnRatio = Utils.castView(view, R.id.free_ratio, "field 'mBtnRatio'", TextView.class);
    viewRatio = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    target.mSelectedRatio = Utils.findRequiredView(source, R.id.selected_ratio, "field 'mSelectedRatio'");
    target.mSelectedBorder = Utils.findRequiredView(source, R.id.selected_border, "field 'mSelectedBorder'");
    target.mSelectedBackground = Utils.findRequiredView(source, R.id.selected_bg, "field 'mSelectedBackground'");
  }

  @Override
  public final void unbind() {
    FreeBgRatioBorderFragment target = this.target;
    // A second unbind throws here instead of dereferencing views that were already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnBackground = null;
    target.mBtnBorder = null;
    target.mBtnRatio = null;
    target.mSelectedRatio = null;
    target.mSelectedBorder = null;
    target.mSelectedBackground = null;

    // Clearing the listeners stops the button views from holding the fragment after unbinding.
    viewBackground.setOnClickListener(null);
    viewBackground = null;
    viewBorder.setOnClickListener(null);
    viewBorder = null;
    viewRatio.setOnClickListener(null);
    viewRatio = null;
  }
}
