/*
 * Binds a list of BackgroundItem values to cells with a cover, title, new-mark and download badge.
 * The cover comes from an icon resource, else a URI loaded through the shared image loader, else a
 * solid colour. Selection is held as a position that only colours the cover and title; callers
 * must trigger a redraw themselves after changing it or the list. Download state is read from
 * StoreManager on every bind, and resetDownloadState rebinds the cells of one pack when its
 * progress changes.
 */
package com.jalralin.collagemaker.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.collagemaker.R;
import com.jalralin.collagemaker.activity.gallery.imageloader.ImageLoaderProvider;
import com.jalralin.collagemaker.appdata.AppPreferences;
import com.jalralin.collagemaker.model.background.BackgroundItem;
import com.jalralin.collagemaker.store.StoreManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The background list: one cell per BackgroundItem (cover, title), the item set as the cell's tag.
 * The selected cell's cover is drawn selected; store packs not yet downloaded show a download
 * badge, and their progress while the store downloads them.
 */
public final class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.BackgroundViewHolder> {
    private final Context context;
    private final LayoutInflater inflater;
    private final int coverSize;
    private List<BackgroundItem> items = new ArrayList<>();
    /**
     * -1 means no cell is drawn as selected.
     */
    private int selectedPosition = -1;

    public BackgroundAdapter(Context context, List<BackgroundItem> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // 56 dp in pixels, the target size for covers loaded from a URI.
        this.coverSize = DimensionUtils.dpToPx(context, 56);
        setItems(items);
    }

    public void setItems(List<BackgroundItem> items) {
        // Null becomes an empty list; a non-null list is kept as given, and no redraw is triggered
        // here.
        this.items = items != null ? items : new ArrayList<BackgroundItem>();
    }

    /** -1 selects nothing. */
    public void setSelectedPosition(int position) {
        // Does not notify the adapter, so the old and new cells keep their look until rebound.
        this.selectedPosition = position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /** Redraws the cell of this pack, so its badge shows the pack's current download state. */
    public void resetDownloadState(String packName) {
        for (int i = 0; i < items.size(); i++) {
            BackgroundItem item = items.get(i);
            // Items without a store entry are skipped; every cell that belongs to the pack is
            // rebound, not just the first.
            if (item.storeItem != null && TextUtils.equals(item.storeItem.packageName, packName)) {
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public BackgroundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BackgroundViewHolder(inflater.inflate(R.layout.background_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(BackgroundViewHolder holder, int position) {
        BackgroundItem item = items.get(position);
        holder.itemView.setTag(item);
        holder.cover.setSelected(position == selectedPosition);
        // A literal title wins; otherwise the string resource is used.
        holder.title.setText(item.title != null ? item.title : context.getString(item.titleRes));
        holder.title.setTextColor(context.getResources().getColor(
                position == selectedPosition ? R.color.white_color : R.color.text_color));
        if (item.iconRes != 0) {
            holder.cover.setImageResource(item.iconRes);
            // Clears a colour a recycled cell may still carry from a colour-cover item.
            holder.cover.setBackgroundColor(0);
        } else if (item.getUri() != null) {
            // Clears the previous image first so a recycled cell does not show another item's
            // cover while the new one loads.
            holder.cover.setImageDrawable(null);
            ImageLoaderProvider.getInstance().loadImage(item.getUri().toString(), holder.cover,
                    coverSize, coverSize);
        } else {
            holder.cover.setImageDrawable(null);
            holder.cover.setBackgroundColor(item.coverColor);
        }
        // Only the item with id "Store" can show the mark, and only while the preference allows
        // it.
        holder.newMark.setVisibility("Store".equals(item.id)
                && AppPreferences.isStoreNewMarkEnabled(context) ? View.VISIBLE : View.GONE);
        if (item.isStoreItem && !StoreManager.isDownloaded(item.storeItem)) {
            Integer progress = StoreManager.getInstance().getDownloadProgress(item.storeItem.packageName);
            holder.download.setVisibility(View.VISIBLE);
            // A known progress such as 42 shows "42%" with no badge image; null or a negative
            // value shows the download icon with empty text.
            holder.download.setText(progress != null && progress >= 0 ? progress + "%" : "");
            holder.download.setBackgroundResource(progress != null && progress >= 0 ? 0 : R.drawable.ic_bg_download);
        } else {
            holder.download.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static final class BackgroundViewHolder extends RecyclerView.ViewHolder {
        public final ImageView cover;
        public final View newMark;
        final TextView title;
        final TextView download;

        BackgroundViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.bg_cover);
            newMark = itemView.findViewById(R.id.bg_new_mark);
            title = (TextView) itemView.findViewById(R.id.bg_title);
            download = (TextView) itemView.findViewById(R.id.bg_download);
        }
    }
}
