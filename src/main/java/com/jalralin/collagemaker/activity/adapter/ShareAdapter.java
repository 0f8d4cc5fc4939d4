/*
 * Builds a fixed list of eight share targets. Each has a numeric id, an icon, a localized title
 * and a target string, which is "other" for the first entry, empty for save and email, and an app
 * package string for the rest. Binding fills a cell's icon and title, records the id on the holder
 * and applies the enabled flag to the whole cell. It also sets the cell width through
 * ViewUtils.getItemWidth from the 80dp base width and the item count. setItemsEnabled switches
 * every cell at once by rebinding.
 */
package com.jalralin.collagemaker.activity.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.collagemaker.share.ViewUtils;
import com.jalralin.collagemaker.R;

import java.util.ArrayList;

public final class ShareAdapter extends RecyclerView.Adapter {
    private ArrayList<ShareItem> items;
    private Context context;
    /**
     * Starts true and is changed only by setItemsEnabled, which rebinds so every cell picks up the
     * new state.
     */
    private boolean itemsEnabled = true;
    private int itemWidth;

    public ShareAdapter(Context context) {
        this.context = context;
        // Base cell width in pixels, passed to ViewUtils.getItemWidth on each bind.
        itemWidth = DimensionUtils.dpToPx(context, 80.0F);
        ArrayList<ShareItem> items = new ArrayList<>();
        Resources resources = context.getResources();
        // Ids run from 0 to 7 in list order, so each item's id equals its position.
        items.add(new ShareItem(0, R.drawable.icon_share,
                resources.getString(R.string.results_page_share_other), "other"));
        items.add(new ShareItem(1, R.drawable.icon_sharesave,
                resources.getString(R.string.save), ""));
        items.add(new ShareItem(2, R.drawable.icon_instagram,
                resources.getString(R.string.results_page_share_instagram), "com.instagram.android"));
        items.add(new ShareItem(3, R.drawable.icon_whatsapp,
                resources.getString(R.string.results_page_share_whatsapp), "com.whatsapp"));
        items.add(new ShareItem(4, R.drawable.icon_facebook,
                resources.getString(R.string.results_page_share_facebook), "com.facebook.katana"));
        items.add(new ShareItem(5, R.drawable.icon_messanger,
                resources.getString(R.string.results_page_share_messenger), "com.facebook.orca"));
        items.add(new ShareItem(6, R.drawable.icon_twitter,
                resources.getString(R.string.results_page_share_twitter), "com.twitter.android"));
        items.add(new ShareItem(7, R.drawable.icon_email,
                resources.getString(R.string.results_page_share_email), ""));
        this.items = items;
    }

    public final void setItemsEnabled(boolean itemsEnabled) {
        this.itemsEnabled = itemsEnabled;
        notifyDataSetChanged();
    }

    @Override
    public final long getItemId(int position) {
        // Returns the item's own id, which for this fixed list equals its position.
        return items == null ? -1 : items.get(position).getId();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ShareViewHolder(LayoutInflater.from(context).inflate(
                R.layout.result_page_grid_layout, parent, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ShareViewHolder holder = (ShareViewHolder)viewHolder;
        ShareItem shareItem = items.get(position);
        // Kept on the holder and readable through getShareId.
        holder.setShareId(shareItem.getId());
        holder.icon.setImageResource(shareItem.getIconResId());
        holder.getLabel().setText(shareItem.getTitle());

        ViewUtils.applyTypeface(holder.getLabel(), context);
        ViewUtils.applyTypeface(context, holder.getLabel());
        holder.itemView.setEnabled(itemsEnabled);

        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        int padding = DimensionUtils.dpToPx(context, 0.0F);
        // The width is computed again on every bind from the base width, a 0 px padding and the
        // current count of eight.
        params.width = ViewUtils.getItemWidth(context, itemWidth, padding, getItemCount());
        holder.itemView.setLayoutParams(params);
    }

    @Override
    public final int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public final class ShareViewHolder extends RecyclerView.ViewHolder {
        private AppCompatImageView icon;
        private TextView label;
        /**
         * Id of the share item last bound to this holder.
         */
        private int shareId;

        public ShareViewHolder(View itemView) {
            super(itemView);
            icon = (AppCompatImageView)itemView.findViewById(R.id.share_image);
            label = (TextView)itemView.findViewById(R.id.share_text);
        }

        public final int getShareId() {
            return shareId;
        }

        public final void setShareId(int shareId) {
            this.shareId = shareId;
        }

        public final TextView getLabel() {
            return label;
        }
    }
}
