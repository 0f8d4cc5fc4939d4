/*
 * Looks up the six views that FreeBorderFragment declares with @BindView and assigns each to its
 * field, cast to the declared type, and unbind sets them all back to null. No click listeners are
 * set here, so FreeBorderFragment attaches its own seek-bar listeners after binding.
 */
package com.jalralin.collagemaker.activity.fragment.freefragment;

import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalralin.collagemaker.R;

public class FreeBorderFragment_ViewBinding implements Unbinder {
  private FreeBorderFragment target;

  public FreeBorderFragment_ViewBinding(FreeBorderFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if an id is missing or its view has another class, so the
    // fragment layout must supply all six with these types.
    target.mBorderLevel = Utils.findRequiredViewAsType(source, R.id.border_text_level, "field 'mBorderLevel'", TextView.class);
    target.mBorderSeekbar = Utils.findRequiredViewAsType(source, R.id.border_seekbar, "field 'mBorderSeekbar'", SeekBar.class);
    target.mSpaceLevel = Utils.findRequiredViewAsType(source, R.id.space_text_level, "field 'mSpaceLevel'", TextView.class);
    target.mSpaceSeekbar = Utils.findRequiredViewAsType(source, R.id.space_seekbar, "field 'mSpaceSeekbar'", SeekBar.class);
    target.mBorderLayout = Utils.findRequiredViewAsType(source, R.id.border_layout, "field 'mBorderLayout'", LinearLayout.class);
    target.mSpaceIcon = Utils.findRequiredViewAsType(source, R.id.space_icon, "field 'mSpaceIcon'", AppCompatImageView.class);
  }

  @Override
  public final void unbind() {
    FreeBorderFragment target = this.target;
    // Unbinding twice throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBorderLevel = null;
    target.mBorderSeekbar = null;
    target.mSpaceLevel = null;
    target.mSpaceSeekbar = null;
    target.mBorderLayout = null;
    target.mSpaceIcon = null;
  }
}
