/*
 * Builds collages from store templates given as JSON and checks how they land on screen. Each
 * image item's pointFs are 0..1 coordinates in the canvas, which is fitted at the set ratio and
 * centred in the shown area, and each cell is that polygon. A mask file lying beside the
 * template's frame image clips its photo to the mask's opaque pixels, both when drawn on screen
 * and when drawn into a save bitmap. The grid helper parses the JSON, passes it to getFramePoints,
 * and hands both parts of the result to loadGridContent, filling every cell with the same red
 * photo.
 */
package com.jalralin.collagemaker.photoproc.graphicsitems;

import static com.jalralin.collagemaker.TestPhotos.near;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Pair;

import com.jalralin.collagemaker.TestPhotos;
import com.jalralin.collagemaker.appdata.FrameLayoutUtils;
import com.jalralin.collagemaker.store.bean.StoreTemplateItem;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

/** The rules a store template's collage rests on: its cells from the pointFs, its masks' clip. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemplateRulesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The collage of a template given as JSON, shown in 600 x 1000 at the aspect 3:4. */
    private GridContainerItem grid(String json, String framePng) throws Exception {
        Pair<PointF[][], ArrayList<String>> cells =
                FrameLayoutUtils.getFramePoints(StoreTemplateItem.parse(new JSONObject(json)));
        GridContainerItem grid = new GridContainerItem();
        grid.setWidth(600);
        grid.setHeight(1000);
        // At 0.75 the canvas that fits in 600 x 1000 is 600 wide by 800 high, leaving 100 pixels
        // above and below.
        grid.setRatio(0.75f);
        // The same 40 x 40 red file goes into every cell, so any photo pixel drawn reads as red.
        String photo = TestPhotos.write(folder.getRoot(), "red.jpg", 40, 40, Color.RED);
        // The second part of getFramePoints' result is passed on alongside the polygons and the
        // frame path, so masks named in the JSON reach the cells.
        grid.loadGridContent(Collections.nCopies(cells.first.length, photo), cells.first, cells.second, framePng);
        return grid;
    }

    @Test
    public void cellsAreThePolygonsOfThePointFsInTheCanvas() throws Exception {
        // A rectangle and a triangle, in 0..1 units of the 600 x 800 canvas centred in the area.
        GridContainerItem grid = grid("{packageID: 'a.t', imageItems: ["
                + "{pointFs: ['0,0', '0.5,0', '0.5,1', '0,1']},"
                + "{pointFs: ['0.5,0', '1,0', '1,0.5']}]}", null);
        // The canvas spans x 0..600 and y 100..900.
        assertEquals(new RectF(0, 100, 600, 900), grid.getContentRect());
        // Cell 0 spans x 0..0.5 of the canvas, that is 0..300, and y 0..1, that is 100..900.
        assertEquals(new RectF(0, 100, 300, 900), grid.getImages().get(0).getCellRect());
        // The triangle's box: x 0.5..1 maps to 300..600 and y 0..0.5 maps to 100..500.
        assertEquals(new RectF(300, 100, 600, 500), grid.getImages().get(1).getCellRect());
        // contains tests the polygon, not the box. The hypotenuse runs from (300,100) to
        // (600,500). At x 590 that edge lies near y 487, so y 110 is inside. At x 310 it lies near
        // y 113, so y 490 is outside.
        assertTrue(grid.getImages().get(1).contains(590, 110));
        assertFalse(grid.getImages().get(1).contains(310, 490));
    }

    @Test
    public void aMaskShowsThePhotoOnlyWhereItIsOpaqueOnScreenAndInTheSave() throws Exception {
        // Beside the template's frame.png (clear) lies the cell's mask: its left half opaque.
        Bitmap frame = Bitmap.createBitmap(3, 4, Bitmap.Config.ARGB_8888);
        // The mask is 20 x 10, and clipping to x 0..10 paints only its left half white, leaving
        // the right half transparent.
        Bitmap mask = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        Canvas left = new Canvas(mask);
        left.clipRect(0, 0, 10, 10);
        left.drawColor(Color.WHITE);
        write(frame, "frame.png");
        write(mask, "mask.png");
        GridContainerItem grid = grid("{packageID: 'a.t', imageItems: ["
                + "{mask: 'mask.png', pointFs: ['0,0', '1,0', '1,1', '0,1']}]}", new File(folder.getRoot(), "frame.png").getPath());
        // Reads the photos so the draws below have bitmaps; the test requires the load to succeed.
        assertTrue(grid.loadImages(null, 0));

        Bitmap shown = Bitmap.createBitmap(600, 1000, Bitmap.Config.ARGB_8888);
        // The single cell covers the whole canvas. With the mask stretched over it, x 0..300 shows
        // the red photo and the right half, where the mask is clear, reads white.
        grid.draw(new Canvas(shown));
        assertTrue(near(Color.RED, shown.getPixel(150, 500)));
        assertTrue(near(Color.WHITE, shown.getPixel(450, 500)));
        Bitmap saved = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        // The 300 x 400 save is the 600 x 800 canvas at half scale, so the mask edge moves to x
        // 150 and the samples at 75 and 225 fall on either side of it.
        grid.drawToBitmap(saved, null, 0, 100);
        assertTrue(near(Color.RED, saved.getPixel(75, 200)));
        assertTrue(near(Color.WHITE, saved.getPixel(225, 200)));
    }

    /**
     * Writes a lossless PNG into the temporary folder, where the template's file names are looked
     * up.
     */
    private void write(Bitmap bitmap, String name) throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(folder.getRoot(), name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
