/*
 * Holds the fields the save pass reads to place a free-style photo and decode it at the right
 * size, with getItem handing back the object itself.
 */
package com.jalralin.collagemaker.photoproc.freeitem;

import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicItem;

/**
 * The placement of a free-style photo on the canvas, as the save pass reads and rescales it:
 * the photo's path, the canvas it lies on, its box size and the size it is decoded at. FreeItem
 * is the photo itself.
 */
public abstract class FreeItemWrapper extends GraphicItem {
    /**
     * Largest side of the item's box on the canvas, in canvas pixels; the save pass decodes the
     * photo at targetSize times the output scale.
     */
    public int targetSize;
    public String path;
    /**
     * Size of the canvas the item lies on; width, height and targetSize are measured in its
     * pixels.
     */
    public int canvasWidth;
    public int canvasHeight;
    /**
     * The item's box (photo without border) in canvas pixels, zoom included.
     */
    public float width;
    public float height;

    /**
     * The photo item this placement belongs to.
     */
    public FreeItemWrapper getItem() {
        // Returns this object itself, never another item.
        return this;
    }
}
