package com.jalralin.collagemaker.appdata;

/**
 * The collage layouts. For each photo count a layout is chosen by its template id.
 */
public final class FrameLayoutUtils {
    private FrameLayoutUtils() {
    }

    /**
     * The layout a count starts with: its first one.
     */
    public static int getDefaultTemplateDrawableId(int count) {
        return 0;
    }
}
