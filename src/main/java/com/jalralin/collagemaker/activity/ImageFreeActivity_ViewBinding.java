/*
 * Binds the views of an ImageFreeActivity layout to that activity's fields and later releases them
 * through Butterknife's Unbinder contract. The constructor looks up each id in the given root view
 * and stores the result straight into the activity's package-visible fields. unbind() then clears
 * the same fields, so it must be called only once, after construction.
 */
package com.jalralin.collagemaker.activity;

import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalralin.collagemaker.activity.widget.FreeBottomMenu;
import com.jalralin.collagemaker.R;

public class ImageFreeActivity_ViewBinding implements Unbinder {
  private ImageFreeActivity activity;

  /**
   * Each findRequired call fails with an exception naming the quoted field if the id is absent
   * from the view, so a missing layout id stops binding at that field.
   */
  public ImageFreeActivity_ViewBinding(ImageFreeActivity activity, View view) {
    this.activity = activity;
    activity.mBtnBack = Utils.findRequiredViewAsType(view, R.id.free_back, "field 'mBtnBack'", ImageView.class);
    activity.mBtnSave = Utils.findRequiredViewAsType(view, R.id.free_save, "field 'mBtnSave'", TextView.class);
    activity.mCropLayout = Utils.findRequiredView(view, R.id.btn_menu_crop, "field 'mCropLayout'");
    activity.mFilterLayout = Utils.findRequiredView(view, R.id.btn_menu_filter, "field 'mFilterLayout'");
    activity.mFlipHLayout = Utils.findRequiredView(view, R.id.btn_flip_h, "field 'mFlipHLayout'");
    activity.mFlipVLayout = Utils.findRequiredView(view, R.id.btn_flip_v, "field 'mFlipVLayout'");
    activity.mFreeMenuLayout = Utils.findRequiredViewAsType(view, R.id.free_menu_layout, "field 'mFreeMenuLayout'", ViewGroup.class);
    activity.mFreeMenu = Utils.findRequiredViewAsType(view, R.id.free_menu, "field 'mFreeMenu'", ViewGroup.class);
    activity.mMenuMask = Utils.findRequiredView(view, R.id.free_menu_mask, "field 'mMenuMask'");
    activity.mBtnShadow = Utils.findRequiredViewAsType(view, R.id.free_shadow, "field 'mBtnShadow'", ImageView.class);
    activity.mIvBorder = Utils.findRequiredViewAsType(view, R.id.iv_border, "field 'mIvBorder'", AppCompatImageView.class);
    activity.mEditText = Utils.findRequiredViewAsType(view, R.id.edit_text, "field 'mEditText'", EditText.class);
    activity.mBottomMenu = Utils.findRequiredViewAsType(view, R.id.bottom_menu, "field 'mBottomMenu'", FreeBottomMenu.class);
    activity.mBtnAd = Utils.findRequiredViewAsType(view, R.id.free_ad, "field 'mBtnAd'", ImageView.class);
  }

  @Override
  public final void unbind() {
    // The local copy lets the activity's fields be cleared after the binding's own reference is
    // dropped; a second unbind() finds null and throws.
    ImageFreeActivity activity = this.activity;
    if(activity == null)
      throw new IllegalStateException("Bindings already cleared.");
    else
    {
      this.activity = null;
      activity.mBtnBack = null;
      activity.mBtnSave = null;
      activity.mCropLayout = null;
      activity.mFilterLayout = null;
      activity.mFlipHLayout = null;
      activity.mFlipVLayout = null;
      activity.mFreeMenuLayout = null;
      activity.mFreeMenu = null;
      activity.mMenuMask = null;
      activity.mBtnShadow = null;
      activity.mIvBorder = null;
      activity.mEditText = null;
      activity.mBottomMenu = null;
      activity.mBtnAd = null;
    }
  }
}
