/*
 * Connects the background panel's layout to its fragment. The constructor looks up six required
 * views by id and stores them in the fragment's fields. It then attaches debounced click listeners
 * to three buttons, and each listener calls the fragment's single onClick. The constructor must
 * run before unbind, and unbind may run only once: it clears the fields and detaches the
 * listeners.
 */
package com.jalralin.collagemaker.activity.fragment.imagefragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalralin.collagemaker.R;

public class ImageBackgroundFragment_ViewBinding implements Unbinder {
  private ImageBackgroundFragment target;

  /**
   * The fragment has no fields for these three buttons, so they are kept here only so that unbind
   * can remove their listeners.
   */
  private View viewBtnCancel;

  private View viewBtnApply;

  private View viewSelectCustomBgImage;

  public ImageBackgroundFragment_ViewBinding(final ImageBackgroundFragment target, View source) {
    this.target = target;

    View view;
    // The quoted text only names the target in the exception that Butterknife throws when the id
    // is missing from the layout or the view has another type, so binding fails at once instead of
    // leaving a null field.
    target.mBlurLeverSeekBar = Utils.findRequiredViewAsType(source, R.id.blur_lever_seekBar, "field 'mBlurLeverSeekBar'", SeekBar.class);
    target.mThumbnailRv = Utils.findRequiredViewAsType(source, R.id.recyclerView_gallery_thumbnail, "field 'mThumbnailRv'", RecyclerView.class);
    target.filterSelected = Utils.findRequiredViewAsType(source, R.id.filter_selected, "field 'filterSelected'", LinearLayout.class);
    target.colorBarView = Utils.findRequiredViewAsType(source, R.id.color_bar_view, "field 'colorBarView'", RelativeLayout.class);
    target.mColorSelectorRv = Utils.findRequiredViewAsType(source, R.id.color_selector_recyclerview, "field 'mColorSelectorRv'", RecyclerView.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onClick'");
    viewBtnCancel = view;
    // Cancel, apply and the custom-image button all call target.onClick, so that method must tell
    // them apart by view id. The debouncing base class drops a second click that arrives before
    // the first one has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
	  public final void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_apply, "method 'onClick'");
    viewBtnApply = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
	  public final void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.select_customBgImage, "method 'onClick'");
    viewSelectCustomBgImage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
	  public final void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public final void unbind() {
    ImageBackgroundFragment target = this.target;
    // A second unbind fails here, because this.target is cleared before the fields are reset.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBlurLeverSeekBar = null;
    target.mThumbnailRv = null;
    target.filterSelected = null;
    target.colorBarView = null;
    target.mColorSelectorRv = null;
    target.mTvTitle = null;

    // Removing the listeners drops the anonymous classes' hold on the fragment after the fields
    // are nulled.
    viewBtnCancel.setOnClickListener(null);
    viewBtnCancel = null;
    viewBtnApply.setOnClickListener(null);
    viewBtnApply = null;
    viewSelectCustomBgImage.setOnClickListener(null);
    viewSelectCustomBgImage = null;
  }
}
