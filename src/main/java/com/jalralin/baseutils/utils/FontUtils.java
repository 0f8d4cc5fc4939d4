package com.jalralin.baseutils.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Typefaces from the app's assets, each loaded once.
 */
public final class FontUtils {
    private static final HashMap<String, Typeface> TYPEFACES = new HashMap<>();

    private FontUtils() {
    }

    public static synchronized Typeface getTypeface(Context context, String asset) {
        Typeface typeface = TYPEFACES.get(asset);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), asset);
            TYPEFACES.put(asset, typeface);
        }
        return typeface;
    }
}
