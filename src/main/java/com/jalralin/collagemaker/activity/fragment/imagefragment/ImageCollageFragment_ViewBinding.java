/*
 * Connects the collage panel's layout to its fragment. The constructor binds the three tab labels,
 * gives each a debounced listener that calls onClickView, and binds the three selection
 * indicators. unbind clears those fields, detaches the listeners, and fails if it is called a
 * second time.
 */
package com.jalralin.collagemaker.activity.fragment.imagefragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalralin.collagemaker.R;

public class ImageCollageFragment_ViewBinding implements Unbinder {
  private ImageCollageFragment target;

  private View viewGridLayout;

  private View viewGridBorder;

  private View viewGridBackground;

  public ImageCollageFragment_ViewBinding(final ImageCollageFragment target, View source) {
    this.target = target;

    View view;
    // The view is kept uncast so it can take a listener and be stored for unbind; castView then
    // checks that it is a TextView for the field.
    view = Utils.findRequiredView(source, R.id.grid_layout, "field 'mBtnLayout' and method 'onClickView'");
    target.mBtnLayout = Utils.castView(view, R.id.grid_layout, "field 'mBtnLayout'", TextView.class);
    viewGridLayout = view;
    // onClickView tells the tabs apart by comparing v with mBtnLayout, mBtnBorder and
    // mBtnBackground, which are assigned in this same constructor before any click can arrive.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
	  public final void doClick(View v) {
        target.onClickView(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.grid_border, "field 'mBtnBorder' and method 'onClickView'");
    target.mBtnBorder = Utils.castView(view, R.id.grid_border, "field 'mBtnBorder'", TextView.class);
    viewGridBorder = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
	  public final void doClick(View v) {
        target.onClickView(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.grid_background, "field 'mBtnBackground' and method 'onClickView'");
    target.mBtnBackground = Utils.castView(view, R.id.grid_background, "field 'mBtnBackground'", TextView.class);
    viewGridBackground = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
	  public final void doClick(View v) {
        target.onClickView(v);
      }
    });
    // The indicators are plain Views and get no click handling.
    target.mSelectedLayout = Utils.findRequiredView(source, R.id.selected_layout, "field 'mSelectedLayout'");
    target.mSelectedBorder = Utils.findRequiredView(source, R.id.selected_border, "field 'mSelectedBorder'");
    target.mSelectedBackground = Utils.findRequiredView(source, R.id.selected_background, "field 'mSelectedBackground'");
  }

  @Override
  public final void unbind() {
    ImageCollageFragment target = this.target;
    // Clearing target first makes any repeated unbind throw here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnLayout = null;
    target.mBtnBorder = null;
    target.mBtnBackground = null;
    target.mSelectedLayout = null;
    target.mSelectedBorder = null;
    target.mSelectedBackground = null;

    // Detaching the listeners stops the anonymous classes from holding on to the unbound fragment.
    viewGridLayout.setOnClickListener(null);
    viewGridLayout = null;
    viewGridBorder.setOnClickListener(null);
    viewGridBorder = null;
    viewGridBackground.setOnClickListener(null);
    viewGridBackground = null;
  }
}
