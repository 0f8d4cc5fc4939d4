/*
 * Assigns BodyAbsStickerPanel's recycler view from its inflated layout and clears it again on
 * unbind, which may succeed only once per binding.
 */
package com.jalralin.collagemaker.activity.fragment.stickerfragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalralin.collagemaker.R;

public class BodyAbsStickerPanel_ViewBinding implements Unbinder
{
  private BodyAbsStickerPanel target;

  public BodyAbsStickerPanel_ViewBinding(BodyAbsStickerPanel target, View source) {
    this.target = target;
    // ButterKnife throws if the id is missing or the view is not a RecyclerView.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public final void unbind() {
    BodyAbsStickerPanel target = this.target;
    if(target == null) {
      // A second unbind fails, because the first one cleared the target.
      throw new IllegalStateException("Bindings already cleared.");
    } else {
      this.target = null;
      target.mRecyclerView = null;
    }
  }
}
