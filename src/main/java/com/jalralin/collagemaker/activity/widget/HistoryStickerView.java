/*
 * Shows recent stickers in an auto-fit grid of 48 dp cells. The adapter reads
 * RecentStickerManager.getRecentStickers() on every call instead of keeping a copy, so refresh
 * only has to notify the grid. Thumbnails are decoded once per sticker URI at cell size and kept
 * in a small LRU cache shared by all cells.
 */
package com.jalralin.collagemaker.activity.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.jalralin.collagemaker.model.stickermodel.BaseStickerModel;
import com.jalralin.collagemaker.model.stickermodel.RecentStickerManager;
import com.jalralin.collagemaker.model.stickermodel.StickerBitmapLoader;

import java.util.List;

/**
 * A grid of the recently used stickers (RecentStickerManager, newest first). The host sets the
 * item click listener on getGridView(); position i is RecentStickerManager.getRecentStickers()[i].
 */
public class HistoryStickerView extends FrameLayout {
    private final GridView gridView;
    private final HistoryAdapter adapter = new HistoryAdapter();
    private final int cellSize;
    /**
     * Holds at most 40 thumbnails, counted one per entry because no size is computed; past that
     * the least recently used one is dropped.
     */
    private final LruCache<String, Bitmap> thumbnails = new LruCache<>(40);

    public HistoryStickerView(Context context) {
        this(context, null);
    }

    public HistoryStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        cellSize = (int) (48 * density);
        gridView = new GridView(context);
        gridView.setNumColumns(GridView.AUTO_FIT);
        gridView.setColumnWidth(cellSize);
        // Columns keep the cell width and any spare row width goes into the gaps between them.
        gridView.setStretchMode(GridView.STRETCH_SPACING);
        gridView.setVerticalSpacing((int) (4 * density));
        gridView.setAdapter(adapter);
        addView(gridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public final AbsListView getGridView() {
        return gridView;
    }

    /** Re-reads the recent list, e.g. after a sticker was added. */
    public final void refresh() {
        adapter.notifyDataSetChanged();
    }

    private final class HistoryAdapter extends BaseAdapter {
        private List<BaseStickerModel> items() {
            // The list is fetched again on each call, so count and items follow the manager's
            // current content.
            return RecentStickerManager.getRecentStickers();
        }

        @Override
        public int getCount() {
            return items().size();
        }

        @Override
        public Object getItem(int position) {
            return items().get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they move with the list order rather than staying with a
            // sticker.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused only if it is an ImageView; cell size, scale type and
            // padding are set only when a view is created.
            ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : null;
            if (imageView == null) {
                imageView = new ImageView(parent.getContext());
                imageView.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // An eighth of the cell is padding on each side, e.g. 12 px on a 96 px cell.
                int pad = cellSize / 8;
                imageView.setPadding(pad, pad, pad, pad);
            }
            Uri uri = items().get(position).getUri();
            String key = String.valueOf(uri);
            Bitmap bitmap = thumbnails.get(key);
            if (bitmap == null) {
                // A failed decode is not cached, so it is tried again the next time that cell is
                // bound.
                bitmap = StickerBitmapLoader.decode(getContext(), uri, cellSize);
                if (bitmap != null) {
                    thumbnails.put(key, bitmap);
                }
            }
            // A null bitmap clears a recycled view so it does not keep showing the previous
            // sticker.
            imageView.setImageBitmap(bitmap);
            return imageView;
        }
    }
}
