/*
 * Static helpers with no shared state: the gradient, tile and blur builders each return a new
 * drawable or ARGB_8888 bitmap sized to the request, and getFrameShapePath returns an outline for
 * the frame panel's shape types. Every bitmap builder clamps width and height to at least 1 and
 * returns a transparent bitmap when its input is missing or recycled, so callers always get a
 * bitmap of the requested size. Blurs run on a downscaled int-pixel copy with two rounds of a
 * separable running-sum box blur, and the result is then scaled back up with filtering.
 */
package com.jalralin.collagemaker.photoproc.drawable;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Builds the drawables and bitmaps a collage background is made of: gradients, tiled patterns and
 * blurred photos.
 */
public final class DrawableFactory {
    private DrawableFactory() {
    }

    /** A linear gradient, or null without at least two colours. */
    public static Drawable createGradient(GradientDrawable.Orientation orientation, int[] colors) {
        if (colors == null || colors.length < 2) {
            return null;
        }
        // A null orientation falls back to top-to-bottom.
        GradientDrawable drawable = new GradientDrawable(
                orientation != null ? orientation : GradientDrawable.Orientation.TOP_BOTTOM, colors);
        drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        return drawable;
    }

    /** Draws the drawable over the whole of a new width x height bitmap. */
    public static Bitmap drawToBitmap(Drawable drawable, int width, int height) {
        // Clamping to 1 keeps Bitmap.createBitmap from throwing on a zero or negative size; a null
        // drawable leaves the bitmap fully transparent.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        if (drawable != null) {
            drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            drawable.draw(new Canvas(bitmap));
        }
        return bitmap;
    }

    /** Repeats the tile over a new width x height bitmap. */
    public static Bitmap createTiledBitmap(Bitmap tile, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        if (tile != null && !tile.isRecycled()) {
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            // REPEAT in both directions tiles the pattern from the bitmap's top-left corner.
            paint.setShader(new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            new Canvas(bitmap).drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), paint);
        }
        return bitmap;
    }

    /**
     * A blurred copy of the photo, scaled to cover width x height (centre crop). Level 0..4 picks
     * the radius (0 is a light blur); the blur runs on a downscaled copy, which is then drawn up.
     */
    public static Bitmap createBlurBitmap(Bitmap source, int width, int height, int level) {
        int w = Math.max(1, width);
        int h = Math.max(1, height);
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        if (source == null || source.isRecycled()) {
            return result;
        }
        // small working copy: blur cost stays bounded whatever the output size
        float down = Math.min(1f, 160f / Math.max(w, h));
        int sw = Math.max(1, Math.round(w * down));
        int sh = Math.max(1, Math.round(h * down));
        Bitmap small = Bitmap.createBitmap(sw, sh, Bitmap.Config.ARGB_8888);
        drawCenterCrop(new Canvas(small), source, sw, sh);
        int[] pixels = new int[sw * sh];
        small.getPixels(pixels, 0, sw, 0, 0, sw, sh);
        // Level is clamped to 0..4, giving a radius of 2, 4, 6, 8 or 10 px on the small copy; the
        // visible blur grows further when the copy is stretched back up.
        int radius = 2 + Math.max(0, Math.min(4, level)) * 2;
        boxBlur(pixels, sw, sh, radius);
        // Running the box blur twice gives a smoother, tent-shaped falloff than a single pass of
        // the same radius.
        boxBlur(pixels, sw, sh, radius);
        small.setPixels(pixels, 0, sw, 0, 0, sw, sh);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // A null source rect with a filtering paint stretches the whole small blurred copy over
        // the result.
        canvas.drawBitmap(small, null, new android.graphics.Rect(0, 0, w, h), paint);
        small.recycle();
        return result;
    }

    /** Draws the source scaled to cover w x h, centred. */
    public static void drawCenterCrop(Canvas canvas, Bitmap source, int w, int h) {
        // The larger ratio makes the source cover the area. Example: 400 x 200 into 100 x 100
        // gives scale 0.5, so a 200 x 100 image is drawn at left -50 and 50 px is cut from each
        // side. The source must be non-null with a non-zero size; createBlurBitmap checks for null
        // and recycled sources before calling.
        float scale = Math.max(w / (float) source.getWidth(), h / (float) source.getHeight());
        float dw = source.getWidth() * scale;
        float dh = source.getHeight() * scale;
        float left = (w - dw) / 2f;
        float top = (h - dh) / 2f;
        canvas.drawBitmap(source, null, new android.graphics.RectF(left, top, left + dw, top + dh),
                new Paint(Paint.FILTER_BITMAP_FLAG));
    }

    /** Horizontal then vertical running-sum box blur, in place. */
    private static void boxBlur(int[] pixels, int w, int h, int radius) {
        // The horizontal pass writes into tmp and the vertical pass writes back into pixels, so
        // the result lands in the caller's array.
        int[] tmp = new int[pixels.length];
        blurPass(pixels, tmp, w, h, radius, true);
        blurPass(tmp, pixels, w, h, radius, false);
    }

    /**
     * For each row (horizontal) or column, slides a window of 2 radius + 1 samples along the line,
     * adding the pixel that enters and dropping the one that leaves, so each output costs the same
     * whatever the radius.
     */
    private static void blurPass(int[] in, int[] out, int w, int h, int radius, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            long sa = 0;
            long sr = 0;
            long sg = 0;
            long sb = 0;
            int count = 0;
            // Edge samples are clamped, so the first pixel is counted radius extra times before
            // the line starts and count is always 2 radius + 1.
            for (int i = -radius; i <= radius; i++) {
                int c = in[index(line, clampIndex(i, length), w, horizontal)];
                // The unsigned shift keeps an alpha of 255 positive; long sums leave room for any
                // line length.
                sa += c >>> 24;
                sr += (c >> 16) & 0xff;
                sg += (c >> 8) & 0xff;
                sb += c & 0xff;
                count++;
            }
            for (int i = 0; i < length; i++) {
                // Example with radius 1: the first output is (p0 + p0 + p1) / 3, then p0 leaves
                // and p2 enters, giving (p0 + p1 + p2) / 3 for the next one; the division
                // truncates.
                out[index(line, i, w, horizontal)] = ((int) (sa / count) << 24) | ((int) (sr / count) << 16)
                        | ((int) (sg / count) << 8) | (int) (sb / count);
                int removed = in[index(line, clampIndex(i - radius, length), w, horizontal)];
                int added = in[index(line, clampIndex(i + radius + 1, length), w, horizontal)];
                sa += (added >>> 24) - (removed >>> 24);
                sr += ((added >> 16) & 0xff) - ((removed >> 16) & 0xff);
                sg += ((added >> 8) & 0xff) - ((removed >> 8) & 0xff);
                sb += (added & 0xff) - (removed & 0xff);
            }
        }
    }

    private static int index(int line, int i, int w, boolean horizontal) {
        // w is the row stride in both modes: a horizontal line is a row and a vertical line is a
        // column.
        return horizontal ? line * w + i : i * w + line;
    }

    private static int clampIndex(int i, int length) {
        // Positions outside the line map to its nearest end.
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }

    /**
     * The outline of shape frame type 1..14 (the frame panel's order: circle, square, rounded,
     * heart, star, diamond, hexagon, octagon, triangle, oval, arch, pentagon, cross, drop),
     * centred in content at scale 0.5..1 of its shorter side (the oval and arch use the full
     * aspect). Null for type 0 (no frame) or an unknown type.
     */
    public static android.graphics.Path getFrameShapePath(int type, android.graphics.RectF content, float scale) {
        if (type <= 0 || type > 14 || content == null || content.isEmpty()) {
            return null;
        }
        float cx = content.centerX();
        float cy = content.centerY();
        // Example: a 200 x 100 content rect at scale 1 gives r = 50, a 100 x 100 box centred in
        // the rect; a smaller scale shrinks that box.
        float r = Math.min(content.width(), content.height()) * scale / 2f;
        android.graphics.Path path = new android.graphics.Path();
        android.graphics.RectF box = new android.graphics.RectF(cx - r, cy - r, cx + r, cy + r);
        switch (type) {
            case 1:
                path.addCircle(cx, cy, r, android.graphics.Path.Direction.CW);
                break;
            case 2:
                path.addRect(box, android.graphics.Path.Direction.CW);
                break;
            case 3:
                path.addRoundRect(box, r * 0.3f, r * 0.3f, android.graphics.Path.Direction.CW);
                break;
            case 4:
                path.moveTo(cx, cy + r);
                // Both lobes start at the bottom tip and meet at a notch 0.45 r above the centre,
                // mirrored about cx.
                path.cubicTo(cx - r * 1.6f, cy - r * 0.1f, cx - r * 0.6f, cy - r * 1.3f, cx, cy - r * 0.45f);
                path.cubicTo(cx + r * 0.6f, cy - r * 1.3f, cx + r * 1.6f, cy - r * 0.1f, cx, cy + r);
                path.close();
                break;
            case 5:
                // Ten points that alternate between full radius and 0.45 r make a five-pointed
                // star.
                polygon(path, cx, cy, r, 10, true);
                break;
            case 6:
                // Four points starting at the top give a square turned 45 degrees.
                polygon(path, cx, cy, r, 4, false);
                break;
            case 7:
                polygon(path, cx, cy, r, 6, false);
                break;
            case 8:
                polygon(path, cx, cy, r, 8, false);
                break;
            case 9:
                // The centre moves down 0.2 r and the radius grows 1.1 times, which puts the top
                // vertex at cy - 0.9 r and the base at cy + 0.75 r.
                polygon(path, cx, cy + r * 0.2f, r * 1.1f, 3, false);
                break;
            case 10:
                // Uses the content's own width and height times scale, so the oval follows the
                // rect's aspect and not the square box.
                path.addOval(new android.graphics.RectF(content.centerX() - content.width() * scale / 2f,
                        cy - content.height() * scale / 2f, content.centerX() + content.width() * scale / 2f,
                        cy + content.height() * scale / 2f), android.graphics.Path.Direction.CW);
                break;
            case 11:
                path.moveTo(cx - r, cy + r);
                path.lineTo(cx - r, cy);
                // Starting at 180 degrees (left) and sweeping 180 degrees clockwise runs over the
                // top to the right side, giving a half circle on a rectangle r high.
                path.arcTo(box, 180f, 180f);
                path.lineTo(cx + r, cy + r);
                path.close();
                break;
            case 12:
                polygon(path, cx, cy, r, 5, false);
                break;
            case 13:
                // Each bar is 2r/3 thick; WINDING keeps the centre, where both rectangles overlap,
                // filled.
                float t = r / 3f;
                path.addRect(cx - t, cy - r, cx + t, cy + r, android.graphics.Path.Direction.CW);
                path.addRect(cx - r, cy - t, cx + r, cy + t, android.graphics.Path.Direction.CW);
                path.setFillType(android.graphics.Path.FillType.WINDING);
                break;
            // Only type 14 gets here, because the range check rejects everything else: a drop with
            // its point at the top, built from three curves.
            default:
                path.moveTo(cx, cy - r);
                path.cubicTo(cx + r * 0.2f, cy - r * 0.4f, cx + r, cy, cx + r * 0.7f, cy + r * 0.6f);
                path.cubicTo(cx + r * 0.4f, cy + r * 1.1f, cx - r * 0.4f, cy + r * 1.1f, cx - r * 0.7f, cy + r * 0.6f);
                path.cubicTo(cx - r, cy, cx - r * 0.2f, cy - r * 0.4f, cx, cy - r);
                path.close();
                break;
        }
        return path;
    }

    /** A regular polygon (or a star: alternate points at 0.45 r) with a point at the top. */
    private static void polygon(android.graphics.Path path, float cx, float cy, float r, int points, boolean star) {
        for (int i = 0; i < points; i++) {
            // Angles start at -π/2, the top in Android's y-down coordinates, and step clockwise by
            // 2π / points.
            double a = -Math.PI / 2 + i * 2 * Math.PI / points;
            // Odd-numbered points sit at 0.45 r, so only an even count gives a symmetric star.
            float rr = star && i % 2 == 1 ? r * 0.45f : r;
            float x = cx + (float) (rr * Math.cos(a));
            float y = cy + (float) (rr * Math.sin(a));
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
    }
}
