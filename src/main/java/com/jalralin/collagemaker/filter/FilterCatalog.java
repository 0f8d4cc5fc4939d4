/*
 * Resolves a filter type to its colour matrix and builds the look list that panels show.
 * NAME_RES_IDS, NAMES and MATRICES are parallel arrays indexed by type, so they must keep the same
 * length and order. getFilterItems walks these arrays, then appends the store's filter packs,
 * giving each new item the next free list index as its type. indexOf then finds items by name in
 * such a list.
 */
package com.jalralin.collagemaker.filter;

import android.content.Context;

import com.jalralin.collagemaker.R;
import com.jalralin.collagemaker.filter.bean.FilterItem;
import com.jalralin.collagemaker.share.FontPanelUtils;
import com.jalralin.collagemaker.store.StoreManager;
import com.jalralin.collagemaker.store.bean.StoreItem;
import com.jalralin.collagemaker.store.bean.StoreItemLinks;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.cyberagent.android.gpuimage.a.c_2;

/**
 * The filter looks the app offers. The list index is the filter type (type 0 is the original
 * photo). Built-in looks are 4x5 colour matrices in the order of android.graphics.ColorMatrix's array;
 * ISGPUFilter applies them on the CPU.
 */
public final class FilterCatalog {
    /**
     * Localized labels, one per matrix, in the same order as NAMES and MATRICES.
     */
    private static final int[] NAME_RES_IDS = {
            R.string.original, R.string.filter_mono, R.string.filter_sepia,
            R.string.filter_vintage, R.string.filter_warm, R.string.filter_cool,
            R.string.filter_vivid, R.string.filter_fade, R.string.filter_noir,
            R.string.filter_rose, R.string.filter_lime, R.string.filter_film};

    /**
     * Fixed English names, used as item names and as the name set on each built-in look's c_2;
     * indexOf matches against these.
     */
    private static final String[] NAMES = {"Original", "Mono", "Sepia", "Vintage", "Warm", "Cool",
            "Vivid", "Fade", "Noir", "Rose", "Lime", "Film"};

    /**
     * Each row holds 20 values: four rows of five (weights for R, G, B and A, then an additive
     * offset). The final 0,0,0,1,0 row leaves alpha unchanged.
     */
    private static final float[][] MATRICES = {
            // 0 Original
            {1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0},
            // 1 Mono: luminance in every channel
            {0.299f, 0.587f, 0.114f, 0, 0, 0.299f, 0.587f, 0.114f, 0, 0,
                    0.299f, 0.587f, 0.114f, 0, 0, 0, 0, 0, 1, 0},
            // 2 Sepia
            {0.393f, 0.769f, 0.189f, 0, 0, 0.349f, 0.686f, 0.168f, 0, 0,
                    0.272f, 0.534f, 0.131f, 0, 0, 0, 0, 0, 1, 0},
            // 3 Vintage: half sepia, softer contrast, lifted blacks
            {0.62f, 0.32f, 0.08f, 0, 18, 0.17f, 0.74f, 0.08f, 0, 12,
                    0.13f, 0.27f, 0.52f, 0, 20, 0, 0, 0, 1, 0},
            // 4 Warm
            {1.12f, 0, 0, 0, 6, 0, 1.02f, 0, 0, 0, 0, 0, 0.86f, 0, -4, 0, 0, 0, 1, 0},
            // 5 Cool
            {0.88f, 0, 0, 0, -4, 0, 1.0f, 0, 0, 2, 0, 0, 1.14f, 0, 8, 0, 0, 0, 1, 0},
            // 6 Vivid: saturation 1.5 with a little contrast
            {1.43f, -0.39f, -0.05f, 0, -6, -0.15f, 1.19f, -0.05f, 0, -6,
                    -0.15f, -0.39f, 1.53f, 0, -6, 0, 0, 0, 1, 0},
            // 7 Fade: compressed range
            {0.8f, 0.05f, 0.05f, 0, 30, 0.05f, 0.8f, 0.05f, 0, 30,
                    0.05f, 0.05f, 0.8f, 0, 34, 0, 0, 0, 1, 0},
            // 8 Noir: mono with strong contrast
            {0.42f, 0.82f, 0.16f, 0, -51, 0.42f, 0.82f, 0.16f, 0, -51,
                    0.42f, 0.82f, 0.16f, 0, -51, 0, 0, 0, 1, 0},
            // 9 Rose
            {1.1f, 0.05f, 0.05f, 0, 12, 0, 0.92f, 0.04f, 0, 0,
                    0.03f, 0.03f, 0.98f, 0, 10, 0, 0, 0, 1, 0},
            // 10 Lime
            {0.92f, 0.06f, 0, 0, 0, 0.04f, 1.08f, 0, 0, 10,
                    0, 0.06f, 0.86f, 0, 0, 0, 0, 0, 1, 0},
            // 11 Film: a little desaturated, warm, lifted blacks
            {0.9f, 0.12f, 0.02f, 0, 12, 0.06f, 0.92f, 0.06f, 0, 10,
                    0.04f, 0.1f, 0.8f, 0, 14, 0, 0, 0, 1, 0},
    };

    private FilterCatalog() {
    }

    /** Number of built-in looks, type 0 included. */
    public static int getBuiltInCount() {
        return MATRICES.length;
    }

    /**
     * The colour matrix of a built-in type (4x5, offsets in 0..255 units), or null for type 0 and
     * for types outside the built-in range.
     */
    public static float[] getPresetMatrix(int filterType) {
        // Type 0 returns null instead of its identity row, so callers handle "original" and "no
        // matrix" the same way and skip the mix.
        if (filterType <= 0 || filterType >= MATRICES.length) {
            return null;
        }
        return MATRICES[filterType];
    }

    /**
     * The look list for a filter panel: one item per type, in type order. The built-in looks come
     * first, then the looks of the store's filter packs: a pack of count looks holds their lookup
     * images 01.png, 02.png, ... once downloaded, and its first look is named after the pack.
     */
    public static List<FilterItem> getFilterItems(Context context) {
        List<FilterItem> items = new ArrayList<>();
        // The loop index is both the list position and the type, so the built-in looks take types
        // 0 to MATRICES.length-1.
        for (int i = 0; i < MATRICES.length; i++) {
            c_2 adjuster = new c_2();
            // Type 0 keeps a c_2 with no name set.
            if (i > 0) {
                adjuster.setName(NAMES[i]);
            }
            items.add(new FilterItem(NAMES[i], context.getString(NAME_RES_IDS[i]), (byte) i,
                    adjuster, null, false));
        }
        // Each pack look takes items.size() as its type at the moment it is added, so types keep
        // matching list positions. Example: after 12 built-ins, a 3-look pack gets types 12, 13
        // and 14.
        for (StoreItem pack : StoreManager.getInstance().getFilterItems()) {
            StoreItemLinks links = FontPanelUtils.getItemLinks(pack);
            // A pack with activeType -1, or with a count of 0, adds no looks.
            for (int n = 1; n <= pack.count && pack.activeType != -1; n++) {
                c_2 adjuster = new c_2();
                adjuster.setName(pack.packageName);
                // The number is padded to two digits, so look 3 reads "<pack dir>/03.png";
                // Locale.ENGLISH keeps the digits ASCII.
                adjuster.setLookupPath(String.format(Locale.ENGLISH, "%s/%02d.png", StoreManager.getPackageDir(pack), n));
                // Look 1 is named after the pack and later looks get "_n" (for example pack_2).
                // The label is the links key when links exist, otherwise the package name,
                // followed by the number. Any activeType other than 0 marks the look as a pay
                // item.
                items.add(new FilterItem(n == 1 ? pack.packageName : pack.packageName + "_" + n,
                        (links != null ? links.key : pack.packageName) + " " + n, (byte) items.size(),
                        adjuster, pack, pack.activeType != 0));
            }
        }
        return items;
    }

    /** Index of the look with this name (case ignored), or -1. */
    public static int indexOf(List<FilterItem> items, String name) {
        if (items == null || name == null) {
            return -1;
        }
        for (int i = 0; i < items.size(); i++) {
            // The first match wins, so a duplicate name resolves to the earlier index.
            if (name.equalsIgnoreCase(items.get(i).getName())) {
                return i;
            }
        }
        return -1;
    }
}
