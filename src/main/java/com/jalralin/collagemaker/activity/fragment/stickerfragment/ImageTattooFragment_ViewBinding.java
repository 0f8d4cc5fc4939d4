/*
 * Assigns ImageTattooFragment's seek bar, two mode buttons and add button from its inflated
 * layout. On unbind it clears all four, and unbind may succeed only once.
 */
package com.jalralin.collagemaker.activity.fragment.stickerfragment;

import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalralin.collagemaker.activity.widget.SeekBarWithTextView;
import com.jalralin.collagemaker.R;

public class ImageTattooFragment_ViewBinding implements Unbinder
{
  private ImageTattooFragment target;

  public ImageTattooFragment_ViewBinding(ImageTattooFragment target, View source) {
    this.target = target;
    // Each lookup throws if its id is missing or the view has another type, so the layout must
    // contain all four.
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.tattoo_opacity_seekbar, "field 'mSeekBar'", SeekBarWithTextView.class);
    target.mBtnEraser = Utils.findRequiredViewAsType(source, R.id.btn_tattoo_eraser, "field 'mBtnEraser'", LinearLayout.class);
    target.mBtnOpacity = Utils.findRequiredViewAsType(source, R.id.btn_tattoo_opacity, "field 'mBtnOpacity'", LinearLayout.class);
    target.mBtnAdd = Utils.findRequiredViewAsType(source, R.id.btn_add_tattoo, "field 'mBtnAdd'", AppCompatImageView.class);
  }

  @Override
  public final void unbind() {
    ImageTattooFragment target = this.target;
    if(target == null) {
      // Fails on a second unbind, because the first cleared the target.
      throw new IllegalStateException("Bindings already cleared.");
    } else {
      // The target is cleared first, which marks this binding as used before the fields are
      // nulled.
      this.target = null;
      target.mSeekBar = null;
      target.mBtnEraser = null;
      target.mBtnOpacity = null;
      target.mBtnAdd = null;
    }
  }
}
