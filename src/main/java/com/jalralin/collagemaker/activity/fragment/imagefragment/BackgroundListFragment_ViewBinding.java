/*
 * Butter Knife style binder for BackgroundListFragment. The constructor fills the list, title
 * layout and title text fields. It routes both Cancel and Apply to the fragment's single onClick,
 * which tells them apart by view id. unbind undoes this once: it clears the fields and detaches
 * the button listeners.
 */
package com.jalralin.collagemaker.activity.fragment.imagefragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalralin.collagemaker.R;

public class BackgroundListFragment_ViewBinding implements Unbinder {
  private BackgroundListFragment target;
  private View btnCancelView;
  private View btnApplyView;

  public BackgroundListFragment_ViewBinding(BackgroundListFragment target, View source) {
    this.target = target;

    // Each lookup is required; the quoted text names the field or handler in the error raised when
    // the view is missing.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.bg_recycleView, "field 'mRecyclerView'",
        RecyclerView.class);
    target.mTitleLayout = Utils.findRequiredViewAsType(source, R.id.background_title_layout,
        "field 'mTitleLayout'", RelativeLayout.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.background_title, "field 'mTvTitle'",
        TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onClick'");
    btnCancelView = view;
    // Both buttons reach the same handler, and each burst of rapid taps is reduced to one call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_apply, "method 'onClick'");
    btnApplyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public final void unbind() {
    BackgroundListFragment target = this.target;
    // A second unbind fails instead of running twice.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    } else {
      this.target = null;
      target.mRecyclerView = null;
      target.mTitleLayout = null;
      target.mTvTitle = null;
      // Listeners are detached before the button references are dropped, so the views no longer
      // hold the fragment.
      btnCancelView.setOnClickListener(null);
      btnCancelView = null;
      btnApplyView.setOnClickListener(null);
      btnApplyView = null;
    }
  }
}
