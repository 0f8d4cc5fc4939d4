/*
 * Derives names, texts and file paths for store items from their fields. Item texts come from the
 * sale page's text map, keyed by language code; names come from paths and package ids; font file
 * paths come from a package's font directory. All methods are stateless and reach the app context
 * through CollageMakerApplication where they need one.
 */
package com.jalralin.collagemaker.share;

import android.text.TextUtils;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.collagemaker.activity.CollageMakerApplication;
import com.jalralin.collagemaker.store.bean.StoreItem;
import com.jalralin.collagemaker.store.bean.StoreItemLinks;
import com.jalralin.collagemaker.store.bean.StoreTattooItem;
import com.jalralin.collagemaker.utils.FontDirUtils;

import java.util.Locale;

/**
 * Names and texts of store materials (fonts, stickers, packages).
 */
public final class FontPanelUtils {
    private FontPanelUtils() {
    }

    /**
     * The store texts of the item in the app's language, else in English; null when it has none.
     */
    public static StoreItemLinks getItemLinks(StoreItem item) {
        if (item == null || item.salePage == null || item.salePage.textMap == null) {
            return null;
        }
        StoreItemLinks links = item.salePage.textMap.get(
                DimensionUtils.getLanguage(CollageMakerApplication.getAppContext()));
        // Falls back to the "en" entry when the app's language has none; the result is null if
        // neither key is present.
        return links != null ? links : item.salePage.textMap.get("en");
    }

    /**
     * The material's name from its path or URI: the last segment without its extension, e.g.
     * "Roboto" for ".../.font/pack/Roboto.ttf"; the text itself when it has no segments.
     */
    public static String getNameFromPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // The check dot > 0 keeps a name that starts with a dot whole, e.g. ".font" stays ".font";
        // a name without a dot is returned as it is.
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * The downloaded font file of a store font package.
     */
    public static String getFontPath(StoreTattooItem item) {
        return FontDirUtils.getFontDir(CollageMakerApplication.getAppContext(), item.packageName)
                + "/" + item.getFileName();
    }

    /**
     * The package name of a store package id: its last dot-separated part, in lower case, e.g.
     * "letter_a" for "com.example.Letter_A".
     */
    public static String toPackageName(String packageId) {
        return packageId.substring(packageId.lastIndexOf('.') + 1).toLowerCase(Locale.ENGLISH);
    }
}
