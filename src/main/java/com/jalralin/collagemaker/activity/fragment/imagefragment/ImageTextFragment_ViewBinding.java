package com.jalralin.collagemaker.activity.fragment.imagefragment;

import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import cn.dreamtobe.kpswitch.widget.KPSwitchFSPanelFrameLayout;
import com.jalralin.collagemaker.R;

/**
 * Butter Knife binding of ImageTextFragment: assigns the bound views and routes the clicks to
 * onClick. Each lookup throws if the id is absent or has another type.
 */
public class ImageTextFragment_ViewBinding implements Unbinder {
  private ImageTextFragment target;

  private View view_btn_keyboard;
  private View view_btn_font;
  private View view_btn_font_color;
  private View view_btn_snap;
  private View view_btn_background;
  private View view_btn_apply;

  public ImageTextFragment_ViewBinding(final ImageTextFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_font, "field 'mBtnFont' and method 'onClick'");
    target.mBtnFont = Utils.castView(view, R.id.btn_font, "field 'mBtnFont'", AppCompatImageView.class);
    view_btn_font = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_keyboard, "field 'mBtnKeyboard' and method 'onClick'");
    target.mBtnKeyboard = Utils.castView(view, R.id.btn_keyboard, "field 'mBtnKeyboard'", AppCompatImageView.class);
    view_btn_keyboard = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_font_color, "field 'mBtnFontColor' and method 'onClick'");
    target.mBtnFontColor = Utils.castView(view, R.id.btn_font_color, "field 'mBtnFontColor'", AppCompatImageView.class);
    view_btn_font_color = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_background, "field 'mBtnBackground' and method 'onClick'");
    target.mBtnBackground = Utils.castView(view, R.id.btn_background, "field 'mBtnBackground'", AppCompatImageView.class);
    view_btn_background = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_snap, "field 'mBtnSnap' and method 'onClick'");
    target.mBtnSnap = Utils.castView(view, R.id.btn_snap, "field 'mBtnSnap'", AppCompatImageView.class);
    view_btn_snap = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_apply, "field 'mBtnApply' and method 'onClick'");
    target.mBtnApply = Utils.castView(view, R.id.btn_apply, "field 'mBtnApply'", AppCompatImageView.class);
    view_btn_apply = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTextTabLayout = Utils.findRequiredViewAsType(source, R.id.text_tab_layout, "field 'mTextTabLayout'", ViewGroup.class);
    target.mTextLayout = Utils.findRequiredViewAsType(source, R.id.text_layout, "field 'mTextLayout'", ViewGroup.class);
    target.mSpace = Utils.findRequiredViewAsType(source, R.id.space, "field 'mSpace'", Space.class);
    target.mBottomChildLayout = Utils.findRequiredViewAsType(source, R.id.bottom_child_layout, "field 'mBottomChildLayout'", KPSwitchFSPanelFrameLayout.class);
  }

  @Override
  public void unbind() {
    ImageTextFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnFont = null;
    target.mBtnKeyboard = null;
    target.mBtnFontColor = null;
    target.mBtnBackground = null;
    target.mBtnSnap = null;
    target.mBtnApply = null;
    target.mTextTabLayout = null;
    target.mTextLayout = null;
    target.mSpace = null;
    target.mBottomChildLayout = null;

    view_btn_keyboard.setOnClickListener(null);
    view_btn_keyboard = null;
    view_btn_font.setOnClickListener(null);
    view_btn_font = null;
    view_btn_font_color.setOnClickListener(null);
    view_btn_font_color = null;
    view_btn_snap.setOnClickListener(null);
    view_btn_snap = null;
    view_btn_background.setOnClickListener(null);
    view_btn_background = null;
    view_btn_apply.setOnClickListener(null);
    view_btn_apply = null;
  }
}
