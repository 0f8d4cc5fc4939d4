/*
 * Shows a grid of background pattern thumbnails loaded from a catalog by key, each drawn as a
 * square cell with a numbered label. The constructor fixes the item list, the cell size taken from
 * the first item, and the first selected position. onBindViewHolder then marks the selected cell
 * with a border and a white label, and starts an image load sized to that cell. setSelectedIndex
 * moves the mark and rebinds every cell.
 */
package com.jalralin.collagemaker.activity.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.collagemaker.appdata.AppPreferences;
import com.jalralin.collagemaker.activity.gallery.imageloader.ImageLoader;
import com.jalralin.collagemaker.activity.gallery.imageloader.ImageLoaderProvider;
import com.jalralin.collagemaker.activity.widget.ImageBorderView;
import com.jalralin.collagemaker.model.background.BackgroundCatalog;
import com.jalralin.collagemaker.model.background.BackgroundItem;
import com.jalralin.collagemaker.model.background.BackgroundLookup;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicsItemHelper2;
import com.jalralin.collagemaker.R;

import java.util.ArrayList;
import java.util.List;

public final class PatternAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final String tag = "PatternRecyclerAdapter";
    /**
     * Never null after construction, because a null result from the catalog is replaced by an
     * empty list.
     */
    private List<BackgroundItem> patterns = new ArrayList();
    private final LayoutInflater inflater;
    /**
     * A value of -1, or any index outside the list, leaves every cell unmarked.
     */
    private int selectedIndex = -1;
    private ImageLoader imageLoader;
    /**
     * It is kept when the catalog returns no items.
     */
    private int itemWidth = ViewGroup.LayoutParams.WRAP_CONTENT;

    private Context context;
    private String prefix = "";

    public PatternAdapter(Context context, String key, Uri uri, String prefix) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        patterns = BackgroundCatalog.getItems(key);
        if (patterns == null) {
            patterns = new ArrayList();
        }
        if (patterns.size() > 0) {
            // Every cell uses the first item's width as both its width and height, so the other
            // items are loaded and shown at that size too.
            itemWidth = (patterns.get(0)).getWidth();
        }
        if (prefix != null) {
            this.prefix = prefix;
        }
        LogUtils.log(tag, "mWidth = " + itemWidth);
        imageLoader = ImageLoaderProvider.getInstance();
        // key must be non-null, since equalsIgnoreCase is called on it. For "G1" in any letter
        // case, the stored gradient position is used only while the background mode is 8, and
        // nothing is selected otherwise. Any other key selects the position of uri in the list.
        if (key.equalsIgnoreCase("G1")) {
            if (GraphicsItemHelper2.getBackgroundMode() == 8) {
                selectedIndex = AppPreferences.getPatternGradientPosition(context);
            } else {
                selectedIndex = -1;
            }
        } else {
            selectedIndex = BackgroundLookup.indexOf(uri, patterns);
        }
    }

    public final void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.pattern_item_layout,
                parent,
                false);
        return new PatternViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        PatternViewHolder holder = (PatternViewHolder)viewHolder;
        BackgroundItem pattern = patterns.get(position);
        holder.pattern.setBorderVisible(position == selectedIndex);
        int colorId = selectedIndex == position ?
                R.color.white_color : R.color.text_color;
        holder.name.setTextColor(context.getResources().getColor(colorId));
        // Labels count from 1: with prefix "P", position 0 reads "P1". A null prefix was turned
        // into "", so the label is then just the number.
        holder.name.setText(prefix + (position + 1));
        ViewGroup.LayoutParams params = holder.pattern.getLayoutParams();
        params.width = itemWidth;
        params.height = itemWidth;
        holder.pattern.setLayoutParams(params);
        // The item's uri is stored as the root view's tag, so whoever holds the view can read
        // which pattern it shows.
        holder.itemView.setTag(pattern.getUri());
        imageLoader.loadImage(pattern.getUri().toString(), holder.pattern, itemWidth, itemWidth);
    }

    @Override
    public final int getItemCount() {
        return patterns.size();
    }

    private final class PatternViewHolder extends RecyclerView.ViewHolder {
        ImageBorderView pattern;
        TextView name;

        private PatternViewHolder(View view) {
            super(view);
            pattern = (ImageBorderView)view.findViewById(R.id.pattern);
            name = (TextView)view.findViewById(R.id.name);
        }
    }
}
