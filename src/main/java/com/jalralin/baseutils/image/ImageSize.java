/*
 * Holds an image's width and height, classifies its shape, and writes and reads it as text such as
 * "640,480".
 */
package com.jalralin.baseutils.image;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The width and height of an image, in pixels.
 */
public class ImageSize {
    /** getSizeKind: as wide as high. */
    public static final int KIND_SQUARE = 0;
    /** getSizeKind: wider than high. */
    public static final int KIND_LANDSCAPE = 1;
    /** getSizeKind: higher than wide. */
    public static final int KIND_PORTRAIT = 2;
    /** getSizeKind: no size (a side of 0 or less). */
    public static final int KIND_UNKNOWN = -1;

    /**
     * Matches the first run of digits, any non-digits, then the next run; signs are not digits, so
     * "-5,3" reads as 5 × 3.
     */
    private static final Pattern SIZE = Pattern.compile("(\\d+)\\D+(\\d+)");
    private final int width;
    private final int height;

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Whether the image is square, landscape or portrait (KIND_*).
     */
    public int getSizeKind() {
        // For example, 0 × 600 is unknown and 800 × 600 is landscape.
        if (width <= 0 || height <= 0) {
            return KIND_UNKNOWN;
        }
        return width == height ? KIND_SQUARE : width > height ? KIND_LANDSCAPE : KIND_PORTRAIT;
    }

    /**
     * Reads "width,height" (any non-digits may separate the two); (-1, -1) when the text holds no
     * size.
     */
    public static ImageSize fromString(String text) {
        if (text != null) {
            Matcher matcher = SIZE.matcher(text);
            // find takes the first pair anywhere in the text, so "size 640x480 px" gives 640 ×
            // 480; a run too long for an int throws NumberFormatException.
            if (matcher.find()) {
                return new ImageSize(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)));
            }
        }
        return new ImageSize(-1, -1);
    }

    @Override
    public String toString() {
        // The form that fromString reads back.
        return width + "," + height;
    }
}
