/*
 * Maps list positions onto three sources: a fixed gallery icon at 0, the custom image loaded by
 * URI at 1 when customUri is set, and the bitmaps list after those leading rows. getLeadingCount()
 * is the offset shared by getItemCount() and the bitmap index, so both shift together when the
 * custom image comes or goes. updateData() swaps all of this at once and redraws every row.
 */
package com.jalralin.collagemaker.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.collagemaker.R;
import com.jalralin.collagemaker.activity.gallery.imageloader.ImageLoaderProvider;

import java.util.ArrayList;

/**
 * Blur sources: position 0 opens the gallery, then (when there is one) the custom image, then one
 * thumbnail per collage photo. The selected position is marked.
 */
public final class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ThumbnailHolder> {
    private final LayoutInflater inflater;
    private final int size;
    private ArrayList<Bitmap> bitmaps;
    private Uri customUri;
    private int selectedPosition;

    public ThumbnailAdapter(Context context, ArrayList<Bitmap> bitmaps, Uri customUri, int selectedPosition) {
        this.inflater = LayoutInflater.from(context);
        // Pixel size the custom image is requested at: 50dp on this screen.
        this.size = DimensionUtils.dpToPx(context, 50);
        this.bitmaps = bitmaps != null ? bitmaps : new ArrayList<Bitmap>();
        this.customUri = customUri;
        this.selectedPosition = selectedPosition;
    }

    /** Replaces the photo thumbnails, the selection and the custom image, and redraws. */
    public void updateData(ArrayList<Bitmap> bitmaps, int selectedPosition, Uri customUri) {
        this.bitmaps = bitmaps != null ? bitmaps : new ArrayList<Bitmap>();
        this.selectedPosition = selectedPosition;
        this.customUri = customUri;
        notifyDataSetChanged();
    }

    private int getLeadingCount() {
        return customUri == null ? 1 : 2;
    }

    @Override
    public ThumbnailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ThumbnailHolder(inflater.inflate(R.layout.thumbnail_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ThumbnailHolder holder, int position) {
        // The gallery cell at position 0 is never marked, even when selectedPosition is 0.
        holder.selected.setVisibility(position == selectedPosition && position > 0 ? View.VISIBLE : View.GONE);
        if (position == 0) {
            holder.image.setImageResource(R.drawable.ic_bg_custom);
        } else if (customUri != null && position == 1) {
            // Clears whatever a recycled holder showed before the asynchronous load fills it in.
            holder.image.setImageDrawable(null);
            ImageLoaderProvider.getInstance().loadImage(customUri.toString(), holder.image, size, size);
        } else {
            // With customUri set and three bitmaps there are five rows; position 4 reads
            // bitmaps.get(4 - 2), the third bitmap.
            Bitmap bitmap = bitmaps.get(position - getLeadingCount());
            if (bitmap != null && !bitmap.isRecycled()) {
                holder.image.setImageBitmap(bitmap);
            } else {
                // A null or recycled bitmap shows the default cell image instead.
                holder.image.setImageResource(R.drawable.default_cell_image);
            }
        }
    }

    @Override
    public int getItemCount() {
        return bitmaps.size() + getLeadingCount();
    }

    static final class ThumbnailHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final View selected;

        ThumbnailHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.thumb_image);
            selected = itemView.findViewById(R.id.thumb_selected);
        }
    }
}
