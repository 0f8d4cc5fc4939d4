/*
 * Checks the geometry rules the grid editor depends on: every built-in layout for one to eighteen
 * photos covers the unit square with non-overlapping cells, the save size keeps the canvas ratio
 * at the requested longest side, and swapping two photos exchanges their paths and bitmaps while
 * leaving the cells in place. Each test builds its container through editorGrid, which also
 * registers it with GraphicsItemHelper. getCanvasSize takes no grid, so the size it reports
 * follows the container registered here. tearDown resets the process state after every test so a
 * registered grid never carries into the next one.
 */
package com.jalralin.collagemaker.photoproc.graphicsitems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;

import com.jalralin.collagemaker.TestPhotos;
import com.jalralin.collagemaker.appdata.AppPreferences;
import com.jalralin.collagemaker.appdata.FrameLayoutUtils;
import com.jalralin.collagemaker.share.PathBuilder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the grid editor's panels rest on: the layouts of each count, the save size, swap. */
@RunWith(RobolectricTestRunner.class)
public class GridRulesTest {
    /** The grids made here don't outlive the test. */
    @After
    public void tearDown() throws Exception {
        TestPhotos.freshProcess();
    }

    /** The editor's collage, shown in width x height. */
    private static GridContainerItem editorGrid(int width, int height) {
        GridContainerItem grid = new GridContainerItem();
        // Registering the container is what the save-size test relies on, since
        // GraphicsItemHelper2.getCanvasSize is called with no grid and still has to follow the
        // ratio set on this one.
        GraphicsItemHelper.getInstance().setGridContainer(grid);
        grid.setWidth(width);
        grid.setHeight(height);
        return grid;
    }

    /**
     * Builds the axis-aligned box of a cell polygon. It starts as the empty rectangle at the first
     * point and unions in every point, so the triangle (0.5,0),(1,0),(1,0.5) gives x 0.5..1 by y
     * 0..0.5. The cell needs at least one point.
     */
    private static RectF bounds(PointF[] cell) {
        RectF rect = new RectF(cell[0].x, cell[0].y, cell[0].x, cell[0].y);
        for (PointF p : cell) {
            rect.union(p.x, p.y);
        }
        return rect;
    }

    @Test
    public void everyLayoutOfACountTilesTheCanvasWithOneCellPerPhoto() {
        for (int count = 1; count <= 18; count++) {
            int layouts = FrameLayoutUtils.getLayoutCount(count);
            // There is one layout for a single photo, two for two photos, and seven for every
            // count from three up to eighteen.
            assertEquals(count == 1 ? 1 : count == 2 ? 2 : 7, layouts);
            for (int id = 0; id < layouts; id++) {
                PointF[][] cells = FrameLayoutUtils.getLayoutPoints(count, id);
                assertEquals(count, cells.length);
                float area = 0;
                for (int i = 0; i < cells.length; i++) {
                    RectF cell = bounds(cells[i]);
                    // Every cell box must lie inside the unit square and have positive area.
                    assertTrue(cell.left >= 0 && cell.top >= 0 && cell.right <= 1 && cell.bottom <= 1 && !cell.isEmpty());
                    area += cell.width() * cell.height();
                    for (int j = 0; j < i; j++) {
                        RectF other = bounds(cells[j]);
                        // When intersect returns true it shrinks other to the overlap, so the
                        // second test measures the shared area. Overlaps under 1e-6 of the canvas
                        // count as cells that only touch.
                        assertTrue("layout " + id + " of " + count, !other.intersect(cell) || other.width() * other.height() < 1e-6);
                    }
                }
                // Non-overlapping boxes inside the unit square whose areas sum to 1 must cover it
                // entirely, so this check also requires every built-in cell to fill its own
                // bounding box.
                assertEquals(1f, area, 1e-4f);
            }
            // An id the count has no layout for gives its first layout; the stored id is the count's own.
            assertTrue(Arrays.deepEquals(FrameLayoutUtils.getLayoutPoints(count, 0), FrameLayoutUtils.getLayoutPoints(count, 9)));
        }
        // Stores layout 4 as the choice for three photos, which the context overload then reads
        // back. Four photos have no stored id and fall back to layout 0.
        AppPreferences.setTemplateDrawableId(RuntimeEnvironment.getApplication(), 3, 4);
        assertTrue(Arrays.deepEquals(FrameLayoutUtils.getLayoutPoints(3, 4),
                FrameLayoutUtils.getLayoutPoints(RuntimeEnvironment.getApplication(), 3)));
        assertTrue(Arrays.deepEquals(FrameLayoutUtils.getLayoutPoints(4, 0),
                FrameLayoutUtils.getLayoutPoints(RuntimeEnvironment.getApplication(), 4)));
    }

    @Test
    public void theSavedImageTakesTheCanvasRatioAtItsLargestSide() {
        // 320 x 364 is only the view area; setRatio decides the canvas shape inside it.
        GridContainerItem grid = editorGrid(320, 364);
        for (float[] ratio : new float[][]{{1, 1}, {16, 9}, {4, 5}, {3, 4}, {2, 1}, {9, 16}}) {
            grid.setRatio(ratio[0] / ratio[1]);
            Point size = PathBuilder.getSaveImageSize(GraphicsItemHelper2.getCanvasSize(), 2048);
            assertEquals(2048, Math.max(size.x, size.y));
            // Whole pixels allow a small ratio error, hence the 0.004 tolerance. For example, 4:5
            // at 2048 high needs 1638.4 wide, which must become a whole number.
            assertEquals(ratio[0] / ratio[1], size.x / (float) size.y, 0.004f);
        }
        grid.setRatio(16 / 9f);
        Point size = PathBuilder.getSaveImageSize(GraphicsItemHelper2.getCanvasSize(), 2048);
        // At 16:9 the width is the largest side: 2048 x 9 / 16 = 1152 exactly.
        assertEquals(new Point(2048, 1152), size);
        // A canvas of no size has no save size.
        grid.setWidth(0);
        // Zeroing only the width, with the ratio still set, is enough to make getSaveImageSize
        // return null.
        assertEquals(null, PathBuilder.getSaveImageSize(GraphicsItemHelper2.getCanvasSize(), 2048));
    }

    @Test
    public void swappedPhotosChangeCellsAndPathsWhileTheCellsStay() {
        GridContainerItem grid = editorGrid(300, 300);
        List<String> paths = Arrays.asList("/a.jpg", "/b.jpg", "/c.jpg");
        PointF[][] cells = FrameLayoutUtils.getLayoutPoints(3, 1);
        // The null mask list and null frame path load plain cells, unlike the template test, which
        // fills both in.
        grid.loadGridContent(paths, cells, null, null);
        ImageItem first = grid.getImages().get(0);
        ImageItem last = grid.getImages().get(2);
        // A small bitmap set on the first item lets assertSame trace that item through the swap by
        // identity.
        Bitmap firstBitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        first.setBitmap(firstBitmap);
        RectF firstCell = first.getCellRect();
        RectF lastCell = last.getCellRect();

        // Swapping the first and last photos reorders the paths and items, yet each index keeps
        // its cell rectangle. Each photo therefore moves into the other's cell.
        grid.swapImages(first, last);
        assertEquals(new ArrayList<>(Arrays.asList("/c.jpg", "/b.jpg", "/a.jpg")), grid.getImagePaths());
        assertEquals("/c.jpg", grid.getImages().get(0).getPath());
        assertEquals(firstCell, grid.getImages().get(0).getCellRect());
        assertEquals(lastCell, grid.getImages().get(2).getCellRect());
        // The bitmap travels with the photo, not with the cell.
        assertSame(firstBitmap, grid.getImages().get(2).getBitmap());
        // A photo swapped with itself, or with one not in the grid, changes nothing.
        grid.swapImages(grid.getImages().get(1), grid.getImages().get(1));
        // This item was built outside the grid and is not among getImages, so the swap is ignored.
        grid.swapImages(grid.getImages().get(1), new ImageItem("/d.jpg", null, 0, null, null, false));
        assertEquals(Arrays.asList("/c.jpg", "/b.jpg", "/a.jpg"), grid.getImagePaths());
    }
}
