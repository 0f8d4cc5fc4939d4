/*
 * Filters a photo on the CPU. applyFilter copies the bitmap's pixels and passes them to
 * applyToPixels, which runs its stages in a fixed order. First an optional lookup-image mix, then
 * one combined colour matrix from buildMatrix, then per-pixel tone steps (shadows and highlights
 * with their tints, fade, light, vignette, grain), and finally a sharpen pass over the whole
 * image. The filter type and the c_2 object are the only state, and isIdentity lets callers skip
 * the work entirely.
 */
package com.jalralin.collagemaker.filter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.text.TextUtils;

import com.jalralin.baseutils.utils.LogUtils;

import java.io.File;
import java.util.Random;

import jp.co.cyberagent.android.gpuimage.a.c_2;

/**
 * A photo's filter: a look (a built-in colour matrix chosen by the filter type, or the lookup image
 * named by the settings' b()) mixed over the photo by the settings' alpha, then the settings'
 * adjustments. Everything is computed on the CPU from the bitmap's pixels; the source bitmap is
 * never changed.
 */
public class ISGPUFilter {
    private static final String TAG = "ISGPUFilter";
    private byte filterType;
    private c_2 adjuster = new c_2();

    public byte getFilterType() {
        return filterType;
    }

    public void setFilterType(byte filterType) {
        this.filterType = filterType;
    }

    public c_2 getAdjuster() {
        return adjuster;
    }

    public void setAdjuster(c_2 adjuster) {
        // Null is replaced by a new c_2, so adjuster is never null and the apply code does no null
        // checks.
        this.adjuster = adjuster != null ? adjuster : new c_2();
    }

    /** True when applying would change nothing. */
    public boolean isIdentity() {
        // The look counts as absent when there is neither a built-in matrix nor a non-empty b(),
        // or when t() is at most zero; the result also requires y().
        boolean noLook = (FilterCatalog.getPresetMatrix(filterType) == null
                && TextUtils.isEmpty(adjuster.b())) || adjuster.t() <= 0f;
        return noLook && adjuster.y();
    }

    /**
     * Returns a new ARGB_8888 bitmap with the filter applied, or the source itself when the filter
     * changes nothing (or the source is null or recycled).
     */
    public Bitmap applyFilter(Bitmap source) {
        // Returns before any allocation; a recycled bitmap cannot be read with getPixels, so it
        // comes back unchanged.
        if (source == null || source.isRecycled() || isIdentity()) {
            return source;
        }
        int w = source.getWidth();
        int h = source.getHeight();
        // Holds w*h ints at once; for example, a 4000x3000 photo needs 12 million ints (48 MB),
        // plus the output bitmap.
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        applyToPixels(pixels, w, h);
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /** Applies the filter in place to ARGB pixels of a w x h image. */
    public void applyToPixels(int[] pixels, int w, int h) {
        c_2 adj = adjuster;
        float alpha = adj.t();
        // The lookup is mixed in before the matrix, so every later stage works on the looked-up
        // colours. The lookup bitmap is recycled right away, because applyLookup has already
        // copied its pixels.
        if (alpha > 0f) {
            Bitmap lookup = loadLookup(adj.b());
            if (lookup != null) {
                applyLookup(pixels, lookup, alpha);
                lookup.recycle();
            }
        }
        // The same t() value sets how strongly buildMatrix mixes in the built-in matrix.
        float[] m = buildMatrix(alpha);
        float fade = adj.j();
        float highlights = adj.k();
        float shadows = adj.l();
        float shadowsTint = adj.p();
        float highlightsTint = adj.q();
        // The hues from r() and s() are wrapped into 0..360 and turned into fully saturated,
        // full-value colours that the tint steps pull towards.
        int shadowsTintRgb = Color.HSVToColor(new float[]{wrapHue(adj.r()), 1f, 1f});
        int highlightsTintRgb = Color.HSVToColor(new float[]{wrapHue(adj.s()), 1f, 1f});
        float vignette = adj.m();
        float grain = adj.n();
        float light = adj.g();
        // These are per-image constants; maxDist is the distance from the centre to a corner, so
        // the vignette's d runs from 0 to 1.
        float cx = w / 2f;
        float cy = h / 2f;
        float maxDist = (float) Math.sqrt(cx * cx + cy * cy);
        float diag = (float) Math.sqrt((double) w * w + (double) h * h);
        // fixed seed: the same photo always gets the same grain, in preview and in the saved file
        Random random = new Random(0x5eed);

        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * w + x;
                int c = pixels[i];
                int a = c >>> 24;
                float r = (c >> 16) & 0xff;
                float g = (c >> 8) & 0xff;
                float b = c & 0xff;

                // Only the RGB rows of the matrix are used; the alpha weights and the alpha row
                // are ignored. Values may leave 0..255 here and are clamped only when the pixel is
                // written.
                float nr = m[0] * r + m[1] * g + m[2] * b + m[4];
                float ng = m[5] * r + m[6] * g + m[7] * b + m[9];
                float nb = m[10] * r + m[11] * g + m[12] * b + m[14];
                r = nr;
                g = ng;
                b = nb;

                if (highlights != 0f || shadows != 0f || shadowsTint != 0f || highlightsTint != 0f) {
                    // Example: a grey of 128 gives lum of about 0.5, so each weight is about 0.25;
                    // shadows of 1 then add about 255*0.5*0.25 = 32 to every channel.
                    float lum = clamp((0.299f * r + 0.587f * g + 0.114f * b) / 255f, 0f, 1f);
                    float shadowWeight = (1f - lum) * (1f - lum);
                    float highlightWeight = lum * lum;
                    float delta = 255f * (shadows * 0.5f * shadowWeight + highlights * 0.5f * highlightWeight);
                    r += delta;
                    g += delta;
                    b += delta;
                    if (shadowsTint != 0f) {
                        // Pulls each channel towards the tint colour by k; with tint 1, a black
                        // pixel moves halfway (k = 0.5).
                        float k = shadowsTint * shadowWeight * 0.5f;
                        r += (Color.red(shadowsTintRgb) - r) * k;
                        g += (Color.green(shadowsTintRgb) - g) * k;
                        b += (Color.blue(shadowsTintRgb) - b) * k;
                    }
                    if (highlightsTint != 0f) {
                        float k = highlightsTint * highlightWeight * 0.5f;
                        r += (Color.red(highlightsTintRgb) - r) * k;
                        g += (Color.green(highlightsTintRgb) - g) * k;
                        b += (Color.blue(highlightsTintRgb) - b) * k;
                    }
                }
                if (fade != 0f) {
                    // lifts the blacks and lowers the whites towards mid grey
                    float keep = 1f - 0.35f * fade;
                    float lift = 255f * 0.2f * fade;
                    r = r * keep + lift;
                    g = g * keep + lift;
                    b = b * keep + lift;
                }
                if (light != 0f) {
                    // a soft light leak from the top-left corner, screen-blended
                    float t = 1f - (x + y) / diag;
                    float k = light * t * t;
                    r = r + (255f - r) * k;
                    g = g + (255f - g) * k * 0.85f;
                    b = b + (255f - b) * k * 0.6f;
                }
                if (vignette != 0f) {
                    float dx = x - cx;
                    float dy = y - cy;
                    // Pixels with d up to 0.45 are untouched, and the darkening rises smoothly to
                    // full strength at the corners, so a vignette of 1 makes the corners black.
                    float d = (float) Math.sqrt(dx * dx + dy * dy) / maxDist;
                    float k = 1f - vignette * smoothStep(0.45f, 1.0f, d);
                    r *= k;
                    g *= k;
                    b *= k;
                }
                if (grain != 0f) {
                    // The noise is centred on zero and spans ±35*grain. The same value goes into
                    // all three channels, so the grain has no colour.
                    float noise = (random.nextFloat() - 0.5f) * 70f * grain;
                    r += noise;
                    g += noise;
                    b += noise;
                }
                // clampByte rounds to the nearest value and clamps to 0..255, so overshoot from
                // any stage is cut only here.
                pixels[i] = (a << 24) | (clampByte(r) << 16) | (clampByte(g) << 8) | clampByte(b);
            }
        }
        // Sharpening runs after the loop because it reads neighbours, which must all be finished
        // first.
        if (adj.o() > 0f) {
            sharpen(pixels, w, h, adj.o());
        }
    }

    /**
     * The linear part of the filter as one 4x5 colour matrix: the built-in look mixed with the
     * identity by alpha, then brightness, contrast, saturation, hue and warmth.
     */
    private float[] buildMatrix(float alpha) {
        // Starts from the identity, so with no preset and neutral settings the result is the
        // identity array.
        ColorMatrix result = new ColorMatrix();
        float[] preset = FilterCatalog.getPresetMatrix(filterType);
        if (preset != null && alpha > 0f) {
            float[] identity = new ColorMatrix().getArray();
            float[] mixed = new float[20];
            for (int i = 0; i < 20; i++) {
                // Linear mix: at alpha 0.5, Mono's red-from-green weight becomes 0 + (0.587 - 0) *
                // 0.5 ≈ 0.29.
                mixed[i] = identity[i] + (preset[i] - identity[i]) * alpha;
            }
            result.set(mixed);
        }
        c_2 adj = adjuster;
        if (adj.getSaturation() != 1f) {
            ColorMatrix saturation = new ColorMatrix();
            saturation.setSaturation(adj.getSaturation());
            // postConcat applies each matrix after the ones before it, so colours go through:
            // preset, saturation, hue, then the c_2 steps from d(), c() and h().
            result.postConcat(saturation);
        }
        if (adj.e() != 0f) {
            result.postConcat(hueMatrix(adj.e()));
        }
        if (adj.d() != 1f) {
            float c = adj.d();
            // Scales around 128: with c = 1.2 the offset is -25.6, so 128 stays at 128 and 200
            // becomes 214.4.
            float offset = 128f * (1f - c);
            result.postConcat(new ColorMatrix(new float[]{c, 0, 0, 0, offset, 0, c, 0, 0, offset,
                    0, 0, c, 0, offset, 0, 0, 0, 1, 0}));
        }
        if (adj.c() != 0f) {
            // A value of 1 from c() adds 102 to each channel.
            float add = 255f * 0.4f * adj.c();
            result.postConcat(new ColorMatrix(new float[]{1, 0, 0, 0, add, 0, 1, 0, 0, add,
                    0, 0, 1, 0, add, 0, 0, 0, 1, 0}));
        }
        if (adj.h() != 0f) {
            // Raises red and lowers blue by the same factor; h() of 1 gives red ×1.15 and blue
            // ×0.85.
            float w = adj.h() * 0.15f;
            result.postConcat(new ColorMatrix(new float[]{1 + w, 0, 0, 0, 0, 0, 1, 0, 0, 0,
                    0, 0, 1 - w, 0, 0, 0, 0, 0, 1, 0}));
        }
        return result.getArray();
    }

    /** Hue rotation that keeps luminance (the standard luminance-preserving rotation). */
    private static ColorMatrix hueMatrix(float degrees) {
        // At 0 degrees the matrix is the identity, and each row's weights sum to 1, so greys stay
        // unchanged at any angle.
        double rad = Math.toRadians(degrees);
        float cos = (float) Math.cos(rad);
        float sin = (float) Math.sin(rad);
        float lr = 0.213f;
        float lg = 0.715f;
        float lb = 0.072f;
        return new ColorMatrix(new float[]{
                lr + cos * (1 - lr) + sin * -lr, lg + cos * -lg + sin * -lg, lb + cos * -lb + sin * (1 - lb), 0, 0,
                lr + cos * -lr + sin * 0.143f, lg + cos * (1 - lg) + sin * 0.140f, lb + cos * -lb + sin * -0.283f, 0, 0,
                lr + cos * -lr + sin * -(1 - lr), lg + cos * -lg + sin * lg, lb + cos * (1 - lb) + sin * lb, 0, 0,
                0, 0, 0, 1, 0});
    }

    private static Bitmap loadLookup(String path) {
        // A missing path, or one that is not a file, returns null, so the lookup stage is skipped
        // without error.
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            // Tiles are read at fixed 512x512 coordinates, so smaller images are rejected; a
            // failed decode returns null.
            if (bitmap != null && (bitmap.getWidth() < 512 || bitmap.getHeight() < 512)) {
                LogUtils.log(TAG, "lookup image too small: " + path);
                bitmap.recycle();
                return null;
            }
            return bitmap;
        } catch (OutOfMemoryError e) {
            LogUtils.log(TAG, "no memory for lookup " + path);
            return null;
        }
    }

    /**
     * A 512x512 lookup of 8x8 tiles of 64x64: blue picks the tile (two neighbours, blended), red
     * and green the cell inside it. The result is mixed over the pixel by alpha.
     */
    private static void applyLookup(int[] pixels, Bitmap lookup, float alpha) {
        int[] lut = new int[512 * 512];
        // Only the top-left 512x512 region is read, even from a larger image.
        lookup.getPixels(lut, 0, 512, 0, 0, 512, 512);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int r = (c >> 16) & 0xff;
            int g = (c >> 8) & 0xff;
            int b = c & 0xff;
            // Example: blue 130 gives 130*63/255 ≈ 32.1, so tiles 32 and 33 are mixed in a 0.9 :
            // 0.1 ratio; tile 32 sits at row 4, column 0 of the 8x8 grid.
            float blue = b * 63f / 255f;
            int q1 = (int) Math.floor(blue);
            int q2 = Math.min(63, q1 + 1);
            float f = blue - q1;
            // Red and green use integer division, so they pick the lower cell with no
            // interpolation; 255 maps to cell 63.
            int cx = r * 63 / 255;
            int cy = g * 63 / 255;
            int c1 = lut[((q1 / 8) * 64 + cy) * 512 + (q1 % 8) * 64 + cx];
            int c2 = lut[((q2 / 8) * 64 + cy) * 512 + (q2 % 8) * 64 + cx];
            float lr = Color.red(c1) * (1 - f) + Color.red(c2) * f;
            float lg = Color.green(c1) * (1 - f) + Color.green(c2) * f;
            float lb = Color.blue(c1) * (1 - f) + Color.blue(c2) * f;
            int nr = clampByte(r + (lr - r) * alpha);
            int ng = clampByte(g + (lg - g) * alpha);
            int nb = clampByte(b + (lb - b) * alpha);
            pixels[i] = (c & 0xff000000) | (nr << 16) | (ng << 8) | nb;
        }
    }

    /** Unsharp mask with a 3x3 box blur: p + amount * (p - blur(p)). */
    private static void sharpen(int[] pixels, int w, int h, float amount) {
        // Needs a full 3x3 neighbourhood, so images smaller than 3x3 are left unchanged and border
        // pixels are never sharpened.
        if (w < 3 || h < 3) {
            return;
        }
        // The blur reads from an unchanged copy, so pixels already sharpened do not affect later
        // ones.
        int[] src = pixels.clone();
        // Example: amount 1 gives k = 1.5, so a pixel of 200 with a neighbourhood mean of 180
        // becomes 200 + 1.5*20 = 230.
        float k = amount * 1.5f;
        for (int y = 1; y < h - 1; y++) {
            for (int x = 1; x < w - 1; x++) {
                int sr = 0;
                int sg = 0;
                int sb = 0;
                for (int dy = -1; dy <= 1; dy++) {
                    int row = (y + dy) * w;
                    for (int dx = -1; dx <= 1; dx++) {
                        int c = src[row + x + dx];
                        sr += (c >> 16) & 0xff;
                        sg += (c >> 8) & 0xff;
                        sb += c & 0xff;
                    }
                }
                int c = src[y * w + x];
                int r = (c >> 16) & 0xff;
                int g = (c >> 8) & 0xff;
                int b = c & 0xff;
                pixels[y * w + x] = (c & 0xff000000)
                        | (clampByte(r + k * (r - sr / 9f)) << 16)
                        | (clampByte(g + k * (g - sg / 9f)) << 8)
                        | clampByte(b + k * (b - sb / 9f));
            }
        }
    }

    private static float wrapHue(float hue) {
        // Java's % keeps the sign, so -30 becomes -30 and is then wrapped to 330; 720 becomes 0.
        float h = hue % 360f;
        return h < 0 ? h + 360f : h;
    }

    private static float smoothStep(float edge0, float edge1, float x) {
        float t = clamp((x - edge0) / (edge1 - edge0), 0f, 1f);
        return t * t * (3f - 2f * t);
    }

    private static float clamp(float v, float min, float max) {
        return v < min ? min : (v > max ? max : v);
    }

    private static int clampByte(float v) {
        return v < 0f ? 0 : (v > 255f ? 255 : (int) (v + 0.5f));
    }
}
