/*
 * Immutable holder of a photo path. It overrides neither equals nor hashCode, so two sources with
 * the same path remain distinct objects.
 */
package com.jalralin.collagemaker.photoproc.freeitem;

/**
 * One photo of the free-style collage: the path (or URI string) it was opened from. The editor,
 * the item panel and FreeItemManager hold the same instances and remove them by identity.
 */
public final class FreeImageSource {
    private final String path;

    public FreeImageSource(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return "FreeImageSource{" + path + "}";
    }
}
