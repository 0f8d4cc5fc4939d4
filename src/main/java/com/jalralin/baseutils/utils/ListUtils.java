package com.jalralin.baseutils.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Paths and URIs of images and other files.
 */
public final class ListUtils {
    private ListUtils() {
    }

    public static boolean isFileUri(String uri) {
        return uri != null && (uri.startsWith("file://") || uri.startsWith("/"));
    }

    /**
     * The file path of a file: URI or of a plain path; null for other URIs.
     */
    public static String getPath(Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        return uri.getScheme() == null ? uri.toString() : null;
    }

    /**
     * The local file behind a file: or content: URI, or null when there is none to read directly.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        String path = getPath(uri);
        if (path != null || uri == null || !"content".equals(uri.getScheme())) {
            return path;
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            LogUtils.error("ListUtils", "no path for " + uri, e);
        }
        return null;
    }
}
