/*
 * Builds each cell as a plain ImageView of height cellSize and decodes its sticker at that size on
 * first bind through StickerBitmapLoader. The result is kept in a per-adapter LruCache keyed by
 * the path. Later binds of the same path reuse the cached bitmap, so scrolling back does not
 * decode again.
 */
package com.jalralin.collagemaker.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.LruCache;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalralin.collagemaker.model.stickermodel.StickerBitmapLoader;

import java.util.List;

/**
 * Square sticker thumbnails for a grid of spanCount columns. Each entry is a URI string (see
 * StickerBitmapLoader for the schemes); a null list shows nothing.
 */
public final class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerHolder> {
    private final Context context;
    private final List<String> paths;
    private final int cellSize;
    /**
     * sizeOf is not overridden, so each bitmap counts as one and the cache holds at most 60,
     * whatever their size.
     */
    private final LruCache<String, Bitmap> thumbnails = new LruCache<>(60);

    public StickerAdapter(Context context, List<String> paths, int spanCount) {
        this.context = context;
        this.paths = paths;
        int columns = spanCount > 0 ? spanCount : 1;
        // With a 1080 px wide screen and 4 columns, each cell is 270 px tall.
        this.cellSize = context.getResources().getDisplayMetrics().widthPixels / columns;
    }

    @Override
    public StickerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(parent.getContext());
        imageView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, cellSize));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // For a 270 px cell this is 270 / 8 = 33 px on every side.
        int pad = cellSize / 8;
        imageView.setPadding(pad, pad, pad, pad);
        return new StickerHolder(imageView);
    }

    @Override
    public void onBindViewHolder(StickerHolder holder, int position) {
        String path = paths.get(position);
        // String.valueOf turns a null path into a lookup key instead of an exception; such a path
        // is never decoded, and its cell is cleared.
        Bitmap bitmap = thumbnails.get(String.valueOf(path));
        if (bitmap == null && path != null) {
            bitmap = StickerBitmapLoader.decode(context, Uri.parse(path), cellSize);
            // A failed decode is not cached, so the next bind of that cell tries again.
            if (bitmap != null) {
                thumbnails.put(path, bitmap);
            }
        }
        holder.imageView.setImageBitmap(bitmap);
    }

    @Override
    public int getItemCount() {
        return paths == null ? 0 : paths.size();
    }

    public final String getItem(int position) {
        return paths == null || position < 0 || position >= paths.size() ? null : paths.get(position);
    }

    static final class StickerHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        StickerHolder(ImageView itemView) {
            super(itemView);
            imageView = itemView;
        }
    }
}
