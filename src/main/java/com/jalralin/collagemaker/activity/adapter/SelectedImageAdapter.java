/*
 * Shows the picked images as 75dp square thumbnails, each with a delete button. The caller owns
 * the list of paths through setItems and getItems. Each bind records the item's path on its
 * holder. A tap on delete passes that path and the holder's adapter position to the listener given
 * at construction, and leaves removal and refresh to that listener.
 */
package com.jalralin.collagemaker.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.collagemaker.activity.gallery.thumbnail.ThumbnailLoader;
import com.jalralin.collagemaker.R;

import java.util.ArrayList;
import java.util.List;

public final class SelectedImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<String> items = new ArrayList<>();
    private Context context;
    private ThumbnailLoader imageLoader;
    private int thumbWidth;
    private int thumbHeight;
    private OnItemDeleteListener listener;

    public SelectedImageAdapter(Context context, ThumbnailLoader imageLoader,
                                OnItemDeleteListener onItemDeleteListener) {
        this.context = context;
        this.listener = onItemDeleteListener;
        this.imageLoader = imageLoader;
        thumbWidth = DimensionUtils.dpToPx(context, 75.0F);
        thumbHeight = DimensionUtils.dpToPx(context, 75.0F);
    }

    public final void setItems(List<String> items) {
        // Replaces the list reference without notifying, so the caller must start a refresh
        // itself. A null list gives a count of 0.
        this.items = items;
    }

    public final List<String> getItems() {
        return items;
    }

    @Override
    public final int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.image_selected_item_layout,
                parent,
                false);
        return new SelectedViewHolder(view, listener);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        SelectedViewHolder holder = (SelectedViewHolder)viewHolder;
        // Stored so the delete button reports the path of the item this holder shows now.
        holder.path = items.get(i);
        // The loader is given the 75dp square size in pixels.
        imageLoader.loadThumbnail(items.get(i), holder.thumbnail, thumbWidth, thumbHeight);
    }

    public static final class SelectedViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        ImageView deleteButton;
        ImageView thumbnail;
        String path;
        OnItemDeleteListener listener;

        public SelectedViewHolder(View itemView, OnItemDeleteListener listener) {
            super(itemView);
            this.itemView = itemView;
            this.listener = listener;
            deleteButton = (ImageView)itemView.findViewById(R.id.delete_thumbnail);
            thumbnail = (ImageView)itemView.findViewById(R.id.selected_thumbnail);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A holder that was never bound has a null path, so its delete taps are
                    // ignored.
                    if (SelectedViewHolder.this.listener != null &&
                            !TextUtils.isEmpty(SelectedViewHolder.this.path)) {
                        // getAdapterPosition returns RecyclerView.NO_POSITION, -1, when the
                        // position is not known, for example right after the item was removed, and
                        // that value is passed on unchanged.
                        int position = getAdapterPosition();
                        SelectedViewHolder.this.listener.onItemDelete(SelectedViewHolder.this.path, position);
                    }
                }
            });
        }
    }

    public interface OnItemDeleteListener {
        void onItemDelete(String path, int position);
    }
}
