/*
 * Computes collage cells as polygons in 0..1 canvas units. The built-in layouts per photo count
 * are a square-ish grid, rows, columns, and a half-canvas big cell on one of four sides; store
 * templates supply their own cells. getLayoutPoints normalises the count and template id, then
 * dispatches to createDefaultPoints, strips or bigCell. All of these build axis-aligned rectangles
 * through rect. getLayoutCount defines which ids are valid, and isCustomTemplate treats any id
 * outside 0..6 as a store template.
 */
package com.jalralin.collagemaker.appdata;

import android.content.Context;
import android.graphics.PointF;
import android.util.Pair;

import com.jalralin.collagemaker.store.bean.StoreMaskItem;
import com.jalralin.collagemaker.store.bean.StoreTemplateItem;

import java.util.ArrayList;

/**
 * The collage layouts. For each photo count a layout is chosen by its template id.
 */
public final class FrameLayoutUtils {
    private FrameLayoutUtils() {
    }

    /**
     * Layout cells as polygons in 0..1 units of the canvas; ratios[0] is the one-photo layout
     * (the whole canvas), which each card of the batch editor uses.
     */
    public static final android.graphics.PointF[][] ratios = {
            {new android.graphics.PointF(0f, 0f), new android.graphics.PointF(1f, 0f),
                    new android.graphics.PointF(1f, 1f), new android.graphics.PointF(0f, 1f)}
    };

    /**
     * The layout a count starts with: its first one.
     */
    public static int getDefaultTemplateDrawableId(int count) {
        // Returns 0 for any count, which is the first layout of getLayoutPoints for that count.
        return 0;
    }

    /**
     * A plain grid of count cells in 0..1 units: as many columns as the square root of the count
     * rounded up, rows filled left to right, the cells of a short last row widened to fill it.
     * Used when no layout is given.
     */
    public static PointF[][] createDefaultPoints(int count) {
        // A count of 0 or less is treated as one cell, so the result is never empty.
        int cells = Math.max(1, count);
        // Example: count 5 gives columns = ceil(2.236) = 3 and rows = ceil(5/3) = 2. Cells 0..2
        // fill row 0 at widths of 1/3, and cells 3..4 fill the last row at widths of 1/2.
        int columns = (int) Math.ceil(Math.sqrt(cells));
        int rows = (int) Math.ceil(cells / (float) columns);
        PointF[][] points = new PointF[cells][];
        for (int i = 0; i < cells; i++) {
            int row = i / columns;
            // Only the last row can be short. inRow is that row's own cell count, so its cells
            // span the full width.
            int inRow = row == rows - 1 ? cells - row * columns : columns;
            int column = i - row * columns;
            float left = column / (float) inRow;
            float right = (column + 1) / (float) inRow;
            float top = row / (float) rows;
            float bottom = (row + 1) / (float) rows;
            points[i] = new PointF[]{new PointF(left, top), new PointF(right, top),
                    new PointF(right, bottom), new PointF(left, bottom)};
        }
        return points;
    }

    /**
     * The cells of a store template (its image items' polygons, as the template gives them) and
     * the mask file name of each cell ("" when it has none). An item without points gets an
     * empty polygon.
     */
    public static Pair<PointF[][], ArrayList<String>> getFramePoints(StoreTemplateItem template) {
        ArrayList<String> masks = new ArrayList<>();
        if (template == null || template.imageItems == null) {
            return new Pair<>(new PointF[0][], masks);
        }
        PointF[][] points = new PointF[template.imageItems.size()][];
        for (int i = 0; i < points.length; i++) {
            StoreMaskItem item = template.imageItems.get(i);
            // A null item or null points gives an empty polygon, and a null mask gives "". points
            // and masks therefore always have as many entries as imageItems.
            points[i] = item != null && item.points != null ? item.points : new PointF[0];
            masks.add(item != null && item.mask != null ? item.mask : "");
        }
        return new Pair<>(points, masks);
    }

    /**
     * How many layouts there are for the photo count: the grid, rows and columns, and for three
     * photos or more one large cell on the left, top, right or bottom with the others beside it.
     */
    public static int getLayoutCount(int photoCount) {
        // Counts of 0 or less behave like one photo.
        if (photoCount <= 1) {
            return 1;
        }
        // Two photos have only the two strip layouts; three or more have grid, rows, columns and
        // the four big-cell sides.
        return photoCount == 2 ? 2 : 7;
    }

    /**
     * The cells (0..1 polygons) of layout templateId for the photo count; an id out of range
     * gives the first layout.
     */
    public static PointF[][] getLayoutPoints(int photoCount, int templateId) {
        int count = Math.max(1, photoCount);
        // Example: getLayoutPoints(2, 5): 5 is not below getLayoutCount(2) = 2, so id becomes 0
        // and the two photos get side-by-side columns.
        int id = templateId >= 0 && templateId < getLayoutCount(count) ? templateId : 0;
        // For two photos, id 0 is columns and id 1 is rows. createDefaultPoints(2) would give the
        // same two columns, since ceil(sqrt 2) = 2 columns and 1 row.
        if (count == 2) {
            return id == 0 ? strips(count, false) : strips(count, true);
        }
        // For one photo the id is always 0, and the default grid gives a single cell covering the
        // whole canvas.
        switch (id) {
            case 1:
                return strips(count, true);
            case 2:
                return strips(count, false);
            case 3:
                return bigCell(count, 0);
            case 4:
                return bigCell(count, 1);
            case 5:
                return bigCell(count, 2);
            case 6:
                return bigCell(count, 3);
            default:
                return createDefaultPoints(count);
        }
    }

    /**
     * True for a template id that is none of the built-in layouts (0..6 of getLayoutCount),
     * i.e. a store template's own cells, which have no border setting.
     */
    public static boolean isCustomTemplate(int templateId) {
        // getLayoutCount(3) is 7, so ids 0..6 count as built-in and ids such as 7 or -1 as custom,
        // whatever the photo count.
        return templateId < 0 || templateId >= getLayoutCount(3);
    }

    /**
     * The cells of the layout stored for the photo count (AppPreferences.getTemplateDrawableId).
     */
    public static PointF[][] getLayoutPoints(Context context, int photoCount) {
        // A stored id that is out of range for this count falls back to layout 0 in the other
        // overload.
        return getLayoutPoints(photoCount, AppPreferences.getTemplateDrawableId(context, photoCount));
    }

    /** count equal strips stacked down (rows) or side by side. */
    private static PointF[][] strips(int count, boolean rows) {
        PointF[][] points = new PointF[count][];
        for (int i = 0; i < count; i++) {
            // Example: count 3 gives strip boundaries at 0, 1/3, 2/3 and 1.
            float start = i / (float) count;
            float end = (i + 1) / (float) count;
            points[i] = rows ? rect(0f, start, 1f, end) : rect(start, 0f, end, 1f);
        }
        return points;
    }

    /**
     * One cell of half the canvas on side 0 left, 1 top, 2 right or 3 bottom, the other count - 1
     * cells in equal strips on the other half.
     */
    private static PointF[][] bigCell(int count, int side) {
        // Cell 0 is always the big half, so the order of the photos decides which photo gets it.
        PointF[][] points = new PointF[count][];
        int others = count - 1;
        switch (side) {
            case 1:
                points[0] = rect(0f, 0f, 1f, 0.5f);
                break;
            case 2:
                points[0] = rect(0.5f, 0f, 1f, 1f);
                break;
            case 3:
                points[0] = rect(0f, 0.5f, 1f, 1f);
                break;
            default:
                points[0] = rect(0f, 0f, 0.5f, 1f);
                break;
        }
        // Example: count 4 on side 0 (left): cell 0 spans x 0..0.5, and cells 1..3 stack in the
        // right half at y 0..1/3, 1/3..2/3 and 2/3..1.
        for (int i = 0; i < others; i++) {
            float start = i / (float) others;
            float end = (i + 1) / (float) others;
            switch (side) {
                case 1:
                    points[i + 1] = rect(start, 0.5f, end, 1f);
                    break;
                case 2:
                    points[i + 1] = rect(0f, start, 0.5f, end);
                    break;
                case 3:
                    points[i + 1] = rect(start, 0f, end, 0.5f);
                    break;
                default:
                    points[i + 1] = rect(0.5f, start, 1f, end);
                    break;
            }
        }
        return points;
    }

    /**
     * The corners go top-left, top-right, bottom-right, bottom-left, with top taken as the smaller
     * y.
     */
    private static PointF[] rect(float left, float top, float right, float bottom) {
        return new PointF[]{new PointF(left, top), new PointF(right, top),
                new PointF(right, bottom), new PointF(left, bottom)};
    }
}
