/*
 * Tells the picker's modes apart by one bit, so callers test the kind of selection rather than
 * list the modes.
 */
package com.jalralin.collagemaker.activity.gallery.utils;

/**
 * Picker modes. Bit 4 marks single selection: 6 replaces one photo; 2 (a collage, up to 18
 * photos) and 8 (photos for a template's slots) select several.
 */
public final class GalleryModeUtils {
    /** Several photos for a collage or an editor. */
    public static final int MODE_MULTI = 2;
    /** One photo that replaces the selected one. */
    public static final int MODE_REPLACE = 6;
    /** Photos for the slots of a template. */
    public static final int MODE_FRAME = 8;

    private static final int FLAG_SINGLE = 4;

    private GalleryModeUtils() {
    }

    public static boolean isSingleSelect(int mode) {
        // 6 & 4 = 4, so mode 6 is single-select; 2 & 4 and 8 & 4 are both 0, so modes 2 and 8 are
        // multi-select.
        return (mode & FLAG_SINGLE) != 0;
    }

    public static boolean isMultiSelect(int mode) {
        return !isSingleSelect(mode);
    }
}
