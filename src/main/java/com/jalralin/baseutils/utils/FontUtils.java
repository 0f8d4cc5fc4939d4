/*
 * Keeps each loaded Typeface in one map under the name it was asked for. Both methods share the
 * map, so a name loaded by one is returned by the other, and all access is under the class lock.
 */
package com.jalralin.baseutils.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.io.File;
import java.util.HashMap;

/**
 * Typefaces from the app's assets or font files, each loaded once.
 */
public final class FontUtils {
    private static final HashMap<String, Typeface> TYPEFACES = new HashMap<>();

    private FontUtils() {
    }

    public static synchronized Typeface getTypeface(Context context, String asset) {
        Typeface typeface = TYPEFACES.get(asset);
        if (typeface == null) {
            // A missing asset is not caught here; the exception reaches the caller, and nothing is
            // stored.
            typeface = Typeface.createFromAsset(context.getAssets(), asset);
            TYPEFACES.put(asset, typeface);
        }
        return typeface;
    }

    /**
     * A typeface from a font file when the name is a path of one, else from the assets; the
     * default typeface when neither can be read.
     */
    public static synchronized Typeface loadTypeface(Context context, String name) {
        Typeface typeface = TYPEFACES.get(name);
        if (typeface != null) {
            return typeface;
        }
        try {
            // A path to an existing file wins over an asset with the same name.
            if (new File(name).isFile()) {
                typeface = Typeface.createFromFile(name);
            } else {
                typeface = Typeface.createFromAsset(context.getAssets(), name);
            }
        } catch (RuntimeException e) {
            LogUtils.error("FontUtils", "can't load font " + name, e);
            // Not stored, so the next call tries to load the name again.
            return Typeface.DEFAULT;
        }
        TYPEFACES.put(name, typeface);
        return typeface;
    }
}
