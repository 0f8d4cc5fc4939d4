/*
 * Looks up three views by id in a given root view and stores them in MainActivity's fields, then
 * nulls them again on unbind. The constructor does the lookups, and unbind can succeed only once
 * per instance.
 */
package com.jalralin.collagemaker.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalralin.collagemaker.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  public MainActivity_ViewBinding(MainActivity paramMainActivity, View paramView) {
    this.target = paramMainActivity;
    // Required lookups fail when the id is missing under paramView; the quoted text names the
    // field for that error.
    paramMainActivity.mProgressView = Utils.findRequiredView(paramView, R.id.progress, "field 'mProgressView'");
    paramMainActivity.mRecyclerView = Utils.findRequiredViewAsType(paramView, R.id.main_recyclerview, "field 'mRecyclerView'", RecyclerView.class);
    paramMainActivity.mToTop = Utils.findRequiredView(paramView, R.id.btn_to_top, "field 'mToTop'");
  }

  @Override
  public final void unbind() {
    MainActivity mainActivity = this.target;
    // A second unbind finds target already null and throws, so bindings are cleared at most once.
    if (mainActivity == null)
      throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first marks this binder as spent before the activity's view fields are
    // nulled.
    this.target = null;
    mainActivity.mProgressView = null;
    mainActivity.mRecyclerView = null;
    mainActivity.mToTop = null;
  }
}
