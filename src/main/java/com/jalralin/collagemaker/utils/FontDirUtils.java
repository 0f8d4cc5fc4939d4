/*
 * Builds "<save path>/.font/<packageName>" from AppPreferences and creates it with
 * FileUtils.ensureDir before returning it. For "abc" it gives the same folder that
 * StoreManager.getPackageDir gives a downloaded StoreTattooItem pack named "abc".
 */
package com.jalralin.collagemaker.utils;

import android.content.Context;

import com.jalralin.baseutils.utils.FileUtils;
import com.jalralin.collagemaker.appdata.AppPreferences;

/**
 * Where fonts are kept: one folder per store font package, and "Custom" for imported fonts, under
 * "<save folder>/.font".
 */
public final class FontDirUtils {
    private FontDirUtils() {
    }

    /**
     * The package's font folder, made if it is not there yet.
     */
    public static String getFontDir(Context context, String packageName) {
        String path = AppPreferences.getSavePath(context) + "/.font/" + packageName;
        FileUtils.ensureDir(path);
        return path;
    }
}
