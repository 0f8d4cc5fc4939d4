/*
 * Binds the unlock fragment's views by resource id and sends clicks on the watch, join-pro and
 * cancel views to its onClick. ButterKnife.bind in the fragment's onCreateView constructs this
 * binding, and the fragment keeps it as its Unbinder. unbind clears the fields and click listeners
 * and can run only once.
 */
package com.jalralin.collagemaker.activity.fragment.commonfragment;

import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalralin.collagemaker.activity.widget.CircularProgressView;
import com.jalralin.collagemaker.R;

public class UnLockStickerFragment_ViewBinding implements Unbinder {
  private UnLockStickerFragment target;

  private View watchView;
  private View joinProView;
  private View cancelView;

  /**
   * Each required lookup throws if the id is missing or the view has the wrong type, and the
   * quoted description names the field in that error.
   */
  public UnLockStickerFragment_ViewBinding(final UnLockStickerFragment target, android.view.View source) {
    this.target = target;
    target.mTextTitle = (TextView) Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTextTitle'", TextView.class);
    target.mTextDesc = (TextView) Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'mTextDesc'", TextView.class);
    target.mIvIcon = (AppCompatImageView) Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'mIvIcon'", AppCompatImageView.class);
    target.mProgress = (CircularProgressView) Utils.findRequiredViewAsType(source, R.id.iv_loading, "field 'mProgress'", CircularProgressView.class);
    target.mIvRetry = (ImageView) Utils.findRequiredViewAsType(source, R.id.iv_reload, "field 'mIvRetry'", ImageView.class);
    View view = Utils.findRequiredView(source, R.id.tv_watch, "field 'mBtnWatch' and method 'onClick'");
    target.mBtnWatch = (TextView) Utils.castView(view, R.id.tv_watch, "field 'mBtnWatch'", TextView.class);
    watchView = view;
    // DebouncingOnClickListener ignores a second click that arrives before the first is handled,
    // so a double tap on watch does not start the ad flow twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_joinpro, "field 'mBtnJoinPro' and method 'onClick'");
    target.mBtnJoinPro = (TextView) Utils.castView(view, R.id.tv_joinpro, "field 'mBtnJoinPro'", TextView.class);
    joinProView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The cancel view has no field and is only kept here so its listener can be removed in unbind.
    view = Utils.findRequiredView(source, R.id.iv_cancel, "method 'onClick'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public final void unbind() {
    UnLockStickerFragment target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTextTitle = null;
    target.mTextDesc = null;
    target.mIvIcon = null;
    target.mProgress = null;
    target.mIvRetry = null;
    target.mBtnWatch = null;
    target.mBtnJoinPro = null;

    // Removing the listeners drops the views' references to the fragment through their click
    // handlers.
    watchView.setOnClickListener(null);
    watchView = null;
    joinProView.setOnClickListener(null);
    joinProView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
