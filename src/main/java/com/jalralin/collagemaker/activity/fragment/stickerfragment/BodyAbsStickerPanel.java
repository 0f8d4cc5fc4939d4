/*
 * Shows a grid of body-abs tattoo stickers listed in a bundled asset config and adds the tapped
 * sticker to the image. onViewCreated asks TattooStickerParser to read the config at the path the
 * callback returns. onParsed then fills the lock flag, the path list and the adapter, and sets the
 * grid layout. The click listener registered on the same recycler view reads those fields, so taps
 * do nothing while they are still null.
 */
package com.jalralin.collagemaker.activity.fragment.stickerfragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;

import com.jalralin.baseutils.utils.ItemClickListener;
import com.jalralin.collagemaker.activity.adapter.StickerAdapter;
import com.jalralin.collagemaker.model.stickermodel.BaseStickerModel;
import com.jalralin.collagemaker.store.TattooStickerParser;
import com.jalralin.collagemaker.store.bean.TattooStoreItem;
import com.jalralin.collagemaker.R;

import java.util.List;

public class BodyAbsStickerPanel extends StickerPanelBase
{
  /**
   * Filled in by BodyAbsStickerPanel_ViewBinding from the inflated layout.
   */
  @BindView(R.id.recycler_view)
  RecyclerView mRecyclerView;

  private StickerAdapter stickerAdapter;
  private List<String> stickerPaths;
  private boolean isLocked;

  @Override
  protected final int getLayoutId()
  {
    return R.layout.fragment_body_abs_layout;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);

    TattooStickerParser.parse(mContext, new TattooStickerParser.ParseCallback()
    {
      @Override
      public final String getAssetPath()
      {
        return "tattoo_sticker/tattoo_body_abs/config.json";
      }

      @Override
      public final void onParsed(TattooStoreItem tattooStoreItem)
      {
        // With no parsed item the pack counts as unlocked.
        isLocked = tattooStoreItem != null && tattooStoreItem.locked;
        // Falls back to three columns when no item was parsed; the adapter receives the same count
        // as the grid.
        final int spanCount = tattooStoreItem != null ? tattooStoreItem.spanCount : 3;

        mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, spanCount));
        // A null item leaves the path list null, which makes the click handler return early.
        stickerPaths = tattooStoreItem != null ? tattooStoreItem.stickerList : null;
        stickerAdapter = new StickerAdapter(mContext, BodyAbsStickerPanel.this.stickerPaths, spanCount);
        mRecyclerView.setAdapter(stickerAdapter);
      }
    });

    new ItemClickListener(mRecyclerView)
    {
      @Override
      public final void onItemClick(RecyclerView.ViewHolder viewHolder, int position)
      {
        // Guards against clicks before onParsed has run or when parsing gave no item.
        if (stickerAdapter == null || stickerPaths == null)
        {
          return;
        }

        // The position indexes the same list the adapter was built from.
        String path = stickerPaths.get(position);
        if (!TextUtils.isEmpty(path))
        {
          // The pack-wide lock flag is passed along with every sticker it adds.
          addSticker(Uri.parse(path), isLocked);
        }
      }
    };

  }

  @Override
  protected final String getStickerTag(int position)
  {
    // Tags are built from the grid position, for example position 4 gives "AnimationSticker_4".
    return "AnimationSticker_" + position;
  }

  @Override
  protected final BaseStickerModel getStickerModel(int position)
  {
    // No model is supplied; stickers are added by URI in the click handler instead.
    return null;
  }

  @Override
  protected final String getPanelName()
  {
    return "DarkForcesStickerPanel";
  }
}
