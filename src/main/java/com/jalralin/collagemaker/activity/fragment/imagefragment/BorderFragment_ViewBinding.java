/*
 * Links BorderFragment's @BindView fields to views in an inflated layout. The constructor looks up
 * each view by id in the source view and assigns it to the matching field of the target fragment.
 * unbind clears those fields and forgets the target, so it can run only once.
 */
package com.jalralin.collagemaker.activity.fragment.imagefragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalralin.collagemaker.R;

public class BorderFragment_ViewBinding implements Unbinder {
  private BorderFragment target;

  public BorderFragment_ViewBinding(BorderFragment target, View source) {
    this.target = target;

    // The string names the field for the error raised when a view is missing or has the wrong
    // type.
    target.mBorderLevel = Utils.findRequiredViewAsType(source, R.id.border_text_level, "field 'mBorderLevel'", TextView.class);
    target.mBorderSeekbar = Utils.findRequiredViewAsType(source, R.id.border_seekbar, "field 'mBorderSeekbar'", SeekBar.class);
    target.mSpaceLevel = Utils.findRequiredViewAsType(source, R.id.space_text_level, "field 'mSpaceLevel'", TextView.class);
    target.mSpaceSeekbar = Utils.findRequiredViewAsType(source, R.id.space_seekbar, "field 'mSpaceSeekbar'", SeekBar.class);
    target.mBorderLayout = Utils.findRequiredViewAsType(source, R.id.border_layout, "field 'mBorderLayout'", LinearLayout.class);
  }

  @Override
  public final void unbind() {
    BorderFragment target = this.target;
    // A second unbind finds the target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is dropped before its fields are cleared, so any later unbind fails at the check
    // above.
    this.target = null;

    target.mBorderLevel = null;
    target.mBorderSeekbar = null;
    target.mSpaceLevel = null;
    target.mSpaceSeekbar = null;
    target.mBorderLayout = null;
  }
}
