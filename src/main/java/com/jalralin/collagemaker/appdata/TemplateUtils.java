/*
 * Answers spacing questions about collage templates by id by asking FrameLayoutUtils.
 */
package com.jalralin.collagemaker.appdata;

/**
 * Properties of the collage layouts by template id (the ids of FrameLayoutUtils).
 */
public final class TemplateUtils {
    private TemplateUtils() {
    }

    /**
     * Fixed-space templates keep their spacing as a ratio of the cell (store templates, whose
     * cells are not the built-in grid layouts); the built-in layouts take the spacing in tenths.
     */
    public static boolean isFixedSpaceTemplate(int templateId) {
        // True exactly when FrameLayoutUtils treats the id as a custom template.
        return FrameLayoutUtils.isCustomTemplate(templateId);
    }
}
