/*
 * Binds filter looks to a RecyclerView. A look row's thumbnail comes from the in-memory LruCache,
 * then from the optional ThumbnailCache, and only when both miss is it made by running that look's
 * ISGPUFilter over the shared source bitmap. setBitmap() clears neither cache, and clearCache()
 * empties only the in-memory one, so a new photo needs a new baseName for its thumbnails to be
 * made afresh. The selected row is a plain index that the caller sets and that every bind compares
 * against.
 */
package com.jalralin.collagemaker.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralin.baseutils.cache.ThumbnailCache;
import com.jalralin.baseutils.utils.FileUtils;
import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.collagemaker.R;
import com.jalralin.collagemaker.filter.FilterCatalog;
import com.jalralin.collagemaker.filter.ISGPUFilter;
import com.jalralin.collagemaker.filter.bean.FilterItem;

import java.util.List;

/**
 * Filter looks as thumbnails: each row shows the source bitmap with that row's look applied, and
 * its name. A last extra row opens the filter store, so getItemCount() is the number of looks
 * plus one. Thumbnails are made once per base name (the photo they come from) and kept until
 * clearCache().
 */
public final class FilterThumbnailAdapter extends RecyclerView.Adapter<FilterThumbnailAdapter.FilterViewHolder> {
    private static final String TAG = "FilterThumbnailAdapter";
    private final Context context;
    private final LayoutInflater inflater;
    private final List<FilterItem> items;
    /**
     * Bounded by bytes, not entries: sizeOf returns each bitmap's byte count. The 4,194,304-byte
     * budget therefore holds about 104 thumbnails of 100 by 100 ARGB_8888 (40,000 bytes each)
     * before the least recently used one is evicted.
     */
    private final LruCache<String, Bitmap> thumbnails = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /**
     * Source of every thumbnail; when it is null or recycled, look rows show no image.
     */
    private Bitmap bitmap;
    private ThumbnailCache thumbnailCache;
    private String baseName;
    /**
     * Row index compared in onBindViewHolder; it may also equal the store row's index.
     */
    private int selectedPosition = 0;

    public FilterThumbnailAdapter(Context context, List<FilterItem> items, Bitmap bitmap,
                                  ThumbnailCache thumbnailCache, String baseName) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.bitmap = bitmap;
        this.thumbnailCache = thumbnailCache;
        this.baseName = baseName;
    }

    public List<FilterItem> getItems() {
        return items;
    }

    public FilterItem getItem(int position) {
        // Out-of-range positions, including the store row at items.size(), give null rather than
        // throwing.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        // Every row rebinds so the old and new selection both redraw; thumbnails still held in the
        // caches are reused rather than filtered again.
        notifyDataSetChanged();
    }

    /** The original look (row 0) can be tapped again for its intensity only with adjustments to show. */
    public boolean canSelectFirst() {
        return items.size() > 0 && !items.get(0).getFilterAdjuster().y();
    }

    /** Drops the thumbnails made from the current bitmap. */
    public void clearCache() {
        // Thumbnails already put in thumbnailCache stay there and are found again under the same
        // keys.
        thumbnails.evictAll();
    }

    /** The photo the thumbnails are made from. */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Neither cache is touched, so under an unchanged baseName rows keep showing thumbnails of
        // the previous photo.
        notifyDataSetChanged();
    }

    /** Name of the photo the thumbnails come from: the key prefix of the cached thumbnails. */
    public void setBaseName(String baseName) {
        this.baseName = baseName;
        notifyDataSetChanged();
    }

    public void setThumbnailCache(ThumbnailCache thumbnailCache) {
        // No redraw here: the new cache is only consulted for rows bound later.
        this.thumbnailCache = thumbnailCache;
    }

    /** Adds the looks of the filter packs that the store listed after these rows were made. */
    public void addNewLooks() {
        // Assumes the catalog lists the current looks first, in the same order, because only its
        // entries past items.size() are appended. With 20 rows and 25 catalog looks, catalog
        // entries 20 to 24 are added; a catalog of 20 or fewer changes nothing. The list passed to
        // the constructor must support addAll.
        List<FilterItem> all = FilterCatalog.getFilterItems(context);
        if (all.size() > items.size()) {
            items.addAll(all.subList(items.size(), all.size()));
            notifyDataSetChanged();
        }
    }

    /** Row of the look with this name (case ignored), or -1. */
    public int getPositionByName(String name) {
        if (name == null) {
            return -1;
        }
        // First match wins, checked against the look's name and, for store looks, their package
        // name.
        for (int i = 0; i < items.size(); i++) {
            if (name.equalsIgnoreCase(items.get(i).getName())
                    || (items.get(i).getStoreItem() != null
                    && name.equalsIgnoreCase(items.get(i).getStoreItem().packageName))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        // The extra row is the store entry, so an empty look list still shows one row.
        return items.size() + 1;
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FilterViewHolder(inflater.inflate(R.layout.filter_thumbnail_item, parent, false));
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, int position) {
        boolean selected = position == selectedPosition;
        holder.itemView.setSelected(selected);
        // Visibility is reset on every bind because holders are recycled between rows.
        holder.selectedMark.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        if (position == items.size()) {
            holder.thumbnail.setImageResource(R.drawable.ic_filter_store);
            holder.name.setText(R.string.store);
            // The store row never shows the mark, even when selectedPosition points at it; only
            // the itemView's selected state follows it.
            holder.selectedMark.setVisibility(View.INVISIBLE);
            return;
        }
        FilterItem item = items.get(position);
        holder.name.setText(item.getDisplayName());
        // Colour is set on every bind too, so a recycled holder doesn't keep the selected colour.
        holder.name.setTextColor(context.getResources().getColor(
                selected ? R.color.white_color : R.color.text_color));
        holder.thumbnail.setImageBitmap(getThumbnail(position, item));
    }

    private Bitmap getThumbnail(int position, FilterItem item) {
        // With no live source nothing is made or cached, and the null result clears the image.
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        // For example, baseName photo1 with look Mono at row 3 gives photo1_Mono_3; the row is
        // part of the key, so two looks sharing a name are kept apart.
        String key = baseName + "_" + item.getName() + "_" + position;
        Bitmap thumb = thumbnails.get(key);
        // A hit from thumbnailCache is not copied back into the memory cache.
        if (thumb == null && thumbnailCache != null) {
            thumb = thumbnailCache.get(key);
        }
        // A recycled hit counts as a miss, and the new thumbnail replaces it under the same key.
        if (thumb == null || thumb.isRecycled()) {
            ISGPUFilter filter = new ISGPUFilter();
            filter.setFilterType(item.getFilterType());
            filter.setAdjuster(item.getFilterAdjuster());
            try {
                thumb = filter.applyFilter(bitmap);
            } catch (OutOfMemoryError e) {
                LogUtils.log(TAG, "no memory for thumbnail " + key);
                return bitmap;
            }
            // A store look's thumbnail is kept only once its file is downloaded.
            if (item.getStoreItem() != null && !FileUtils.exists(item.getFilterAdjuster().b())) {
                // Not cached, so a bind after the download makes it again and keeps it.
                return thumb;
            }
            // Stored in both caches under the same key so either can serve the next bind.
            thumbnails.put(key, thumb);
            if (thumbnailCache != null) {
                thumbnailCache.put(key, thumb);
            }
        }
        return thumb;
    }

    /**
     * Looks up the row's three views once, so binds don't search the layout again.
     */
    public static final class FilterViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView name;
        final View selectedMark;

        FilterViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.filter_thumbnail);
            name = (TextView) itemView.findViewById(R.id.filter_name);
            selectedMark = itemView.findViewById(R.id.filter_selected_mark);
        }
    }
}
