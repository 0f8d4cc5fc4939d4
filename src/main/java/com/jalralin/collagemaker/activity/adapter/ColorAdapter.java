/*
 * Shows the fixed palette as CircleSwatchView cells of 36 dp, one ColorItem per entry. The
 * selection is a position; setting it redraws every cell. With borders, the selected swatch is
 * outlined at full size; without, the selected one is full size and the rest are three quarters.
 * indexOf and setSelectedColor map a colour, as an int or a "#RRGGBB" string, back to a palette
 * position.
 */
package com.jalralin.collagemaker.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.collagemaker.activity.widget.CircleSwatchView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of colour swatches (background colours, doodle pens). With borders on, the selected
 * swatch gets a ring; without, it is drawn larger than the others.
 */
public final class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {
    /** The palette, in display order. */
    public static final String[] COLORS = {"#FFFFFF", "#000000", "#9E9E9E", "#607D8B", "#795548",
            "#F44336", "#E91E63", "#FF80AB", "#9C27B0", "#673AB7", "#3F51B5", "#2196F3",
            "#03A9F4", "#00BCD4", "#009688", "#4CAF50", "#8BC34A", "#CDDC39", "#FFEB3B",
            "#FFC107", "#FF9800", "#FF5722", "#FFE0B2", "#F8BBD0", "#B2EBF2", "#C8E6C9"};

    private final Context context;
    private final boolean bordered;
    private final List<ColorItem> items = new ArrayList<>();
    private final int cellSize;
    /**
     * -1 means no swatch is selected.
     */
    private int selectedPosition = -1;

    public ColorAdapter(Context context, boolean bordered) {
        this.context = context;
        this.bordered = bordered;
        for (String color : COLORS) {
            items.add(new ColorItem(color));
        }
        this.cellSize = DimensionUtils.dpToPx(context, 36);
    }

    /** Position of the colour in the palette, or -1. */
    public static int indexOf(int color) {
        for (int i = 0; i < COLORS.length; i++) {
            // The alpha byte is forced to opaque first, so 0x00FFFFFF still matches "#FFFFFF" at
            // index 0.
            if (Color.parseColor(COLORS[i]) == (color | 0xFF000000)) {
                return i;
            }
        }
        return -1;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /** -1 selects nothing. */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        // Rebinds every swatch so both the old and the new selection are redrawn.
        notifyDataSetChanged();
    }

    /** Selects the swatch of this "#RRGGBB" colour, or nothing when it is not in the palette. */
    public void setSelectedColor(String hex) {
        int position = -1;
        if (hex != null) {
            for (int i = 0; i < items.size(); i++) {
                // Case-insensitive, so "#ffffff" selects index 0; a colour not in the palette, or
                // null, selects nothing.
                if (items.get(i).getColor().equalsIgnoreCase(hex)) {
                    position = i;
                    break;
                }
            }
        }
        setSelectedPosition(position);
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CircleSwatchView view = new CircleSwatchView(context);
        view.setLayoutParams(new RecyclerView.LayoutParams(cellSize, cellSize));
        return new ColorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ColorViewHolder holder, int position) {
        ColorItem item = items.get(position);
        // Stored so code holding the holder can read the bound colour through getItem.
        holder.item = item;
        CircleSwatchView swatch = (CircleSwatchView) holder.itemView;
        boolean selected = position == selectedPosition;
        swatch.setIndex(position);
        // The ring appears only when this adapter uses borders and the swatch is selected.
        swatch.setBordered(bordered && selected);
        // Without borders an unselected swatch shrinks to three quarters, e.g. 108 px cells give
        // 81 px circles.
        swatch.setDiameter(!bordered && !selected ? cellSize * 3 / 4 : cellSize);
        swatch.setFillColor(Color.parseColor(item.getColor()));
        swatch.setSelected(selected);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** One palette colour. */
    public static final class ColorItem {
        private final String color;

        ColorItem(String color) {
            this.color = color;
        }

        /** "#RRGGBB". */
        public String getColor() {
            return color;
        }
    }

    public static final class ColorViewHolder extends RecyclerView.ViewHolder {
        private ColorItem item;

        ColorViewHolder(CircleSwatchView itemView) {
            super(itemView);
        }

        public ColorItem getItem() {
            return item;
        }
    }
}
