/*
 * Connects ImageDoodleFragment to its layout. The constructor looks up each bound view in source
 * and stores it in the fragment's field; for clickable views it also keeps the view and sets a
 * debouncing listener that passes the clicked view to the fragment's onViewClick. unbind clears
 * those fields and listeners again, so the fragment holds no views afterwards. It may run only
 * once, because a second call throws.
 */
package com.jalralin.collagemaker.activity.fragment.imagefragment;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import com.jalralin.collagemaker.R;

/**
 * Butter Knife binding of ImageDoodleFragment: assigns the bound views and routes the clicks to
 * onViewClick. Each lookup throws if the id is absent or has another type.
 */
public class ImageDoodleFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the bindings as already cleared.
   */
  private ImageDoodleFragment target;

  /**
   * The clickable views are kept here so unbind can remove their listeners; btn_cancel has no
   * field in the fragment, so this is its only reference.
   */
  private View view_btn_cancel;
  private View view_btn_apply;
  private View view_doodle_icon;
  private View view_paint_color;
  private View view_width_icon1;
  private View view_width_icon2;
  private View view_width_icon3;
  private View view_width_icon4;
  private View view_width_icon5;
  private View view_paint_width;

  public ImageDoodleFragment_ViewBinding(final ImageDoodleFragment target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing or the view has another type; the quoted text only names the
    // field in that error message.
    target.mPreviewImage = Utils.findRequiredViewAsType(source, R.id.iv_doodle_bg, "field 'mPreviewImage'", ImageView.class);
    // The description names both the field and the click method, so an error message says what the
    // lookup was for.
    view = Utils.findRequiredView(source, R.id.btn_apply, "field 'mBtnApply' and method 'onViewClick'");
    // castView checks the type of a view that was already found and throws on a mismatch.
    target.mBtnApply = Utils.castView(view, R.id.btn_apply, "field 'mBtnApply'", AppCompatImageView.class);
    view_btn_apply = view;
    // DebouncingOnClickListener drops a click that comes before it has re-enabled clicks after the
    // previous one, so a double tap reaches onViewClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // p0 is the clicked view; every bound button goes to this one method.
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.paint_color, "field 'mBtnColor' and method 'onViewClick'");
    target.mBtnColor = Utils.castView(view, R.id.paint_color, "field 'mBtnColor'", ImageView.class);
    view_paint_color = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.paint_width, "field 'mPaintWidth' and method 'onViewClick'");
    target.mPaintWidth = Utils.castView(view, R.id.paint_width, "field 'mPaintWidth'", AppCompatImageView.class);
    view_paint_width = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    // These three views are stored only and get no click handling.
    target.mColorSelectorRv = Utils.findRequiredViewAsType(source, R.id.color_selector_recyclerview, "field 'mColorSelectorRv'", RecyclerView.class);
    target.mColorBarView = Utils.findRequiredViewAsType(source, R.id.color_bar_view, "field 'mColorBarView'", RelativeLayout.class);
    target.mColorSelected = Utils.findRequiredViewAsType(source, R.id.color_selected, "field 'mColorSelected'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.width_icon1, "field 'mWidthIcon1' and method 'onViewClick'");
    target.mWidthIcon1 = Utils.castView(view, R.id.width_icon1, "field 'mWidthIcon1'", AppCompatImageView.class);
    view_width_icon1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.width_icon2, "field 'mWidthIcon2' and method 'onViewClick'");
    target.mWidthIcon2 = Utils.castView(view, R.id.width_icon2, "field 'mWidthIcon2'", AppCompatImageView.class);
    view_width_icon2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.width_icon3, "field 'mWidthIcon3' and method 'onViewClick'");
    target.mWidthIcon3 = Utils.castView(view, R.id.width_icon3, "field 'mWidthIcon3'", AppCompatImageView.class);
    view_width_icon3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.width_icon4, "field 'mWidthIcon4' and method 'onViewClick'");
    target.mWidthIcon4 = Utils.castView(view, R.id.width_icon4, "field 'mWidthIcon4'", AppCompatImageView.class);
    view_width_icon4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.width_icon5, "field 'mWidthIcon5' and method 'onViewClick'");
    target.mWidthIcon5 = Utils.castView(view, R.id.width_icon5, "field 'mWidthIcon5'", AppCompatImageView.class);
    view_width_icon5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.doodle_icon, "field 'mIcon' and method 'onViewClick'");
    target.mIcon = Utils.castView(view, R.id.doodle_icon, "field 'mIcon'", AppCompatImageView.class);
    view_doodle_icon = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    // A plain field without a listener, so unbind only nulls it.
    target.mTvBrush = Utils.findRequiredViewAsType(source, R.id.tv_paint_width, "field 'mTvBrush'", TextView.class);
    // Bound for its click alone: no field is assigned, and view_btn_cancel keeps the reference.
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onViewClick'");
    view_btn_cancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ImageDoodleFragment target = this.target;
    // Unbinding a second time throws instead of failing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so the binding no longer refers to the fragment even before the fields are
    // nulled.
    this.target = null;

    target.mPreviewImage = null;
    target.mBtnApply = null;
    target.mBtnColor = null;
    target.mPaintWidth = null;
    target.mColorSelectorRv = null;
    target.mColorBarView = null;
    target.mColorSelected = null;
    target.mWidthIcon1 = null;
    target.mWidthIcon2 = null;
    target.mWidthIcon3 = null;
    target.mWidthIcon4 = null;
    target.mWidthIcon5 = null;
    target.mIcon = null;
    target.mTvBrush = null;

    // Removing the listeners drops the anonymous classes that hold target, so the views no longer
    // keep the fragment alive.
    view_btn_cancel.setOnClickListener(null);
    view_btn_cancel = null;
    view_btn_apply.setOnClickListener(null);
    view_btn_apply = null;
    view_doodle_icon.setOnClickListener(null);
    view_doodle_icon = null;
    view_paint_color.setOnClickListener(null);
    view_paint_color = null;
    view_width_icon1.setOnClickListener(null);
    view_width_icon1 = null;
    view_width_icon2.setOnClickListener(null);
    view_width_icon2 = null;
    view_width_icon3.setOnClickListener(null);
    view_width_icon3 = null;
    view_width_icon4.setOnClickListener(null);
    view_width_icon4 = null;
    view_width_icon5.setOnClickListener(null);
    view_width_icon5 = null;
    view_paint_width.setOnClickListener(null);
    view_paint_width = null;
  }
}
