/*
 * Hands one file path to MediaScannerConnection so the media store indexes it; a null context or
 * an empty path is ignored.
 */
package com.jalralin.baseutils.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.text.TextUtils;

/**
 * Tells the media store about a saved file, so galleries show it.
 */
public final class MediaScanUtils {
    private MediaScanUtils() {
    }

    public static void scanFile(Context context, String path) {
        if (context == null || TextUtils.isEmpty(path)) {
            return;
        }
        // The application context is passed so the scan holds no activity; no mime type or
        // callback is given.
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }
}
