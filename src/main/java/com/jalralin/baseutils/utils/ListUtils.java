/*
 * Converts between the text paths, file: URIs and content: URIs that the app passes around for
 * images. getPath is the base step: it yields a file path for a file: URI or a scheme-less URI,
 * and null otherwise. getPathFromUri, getParentFolder and toPath build on getPath, while toUri and
 * convertUri go the other way and turn plain paths into file: URIs. Every method is static and
 * keeps no state.
 */
package com.jalralin.baseutils.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.util.Iterator;
import java.util.List;

/**
 * Paths and URIs of images and other files.
 */
public final class ListUtils {
    private ListUtils() {
    }

    /** A file's URI or path; an app asset (file:///android_asset/...) is not a file. */
    public static boolean isFileUri(String uri) {
        return uri != null && !uri.startsWith("file:///android_asset/")
                && (uri.startsWith("file://") || uri.startsWith("/"));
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
        // A URI without a scheme came from a plain path, e.g. Uri.parse("/sdcard/a.jpg"), so its
        // whole text is the path; any other scheme, such as content:, yields null.
        return uri.getScheme() == null ? uri.toString() : null;
    }

    /**
     * The local file behind a file: or content: URI, or null when there is none to read directly.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        String path = getPath(uri);
        // Only a content: URI that getPath could not resolve goes on to the media store query; a
        // null URI returns null here.
        if (path != null || uri == null || !"content".equals(uri.getScheme())) {
            return path;
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        // Asks the content resolver for the DATA column alone; try-with-resources closes the
        // cursor on every return path.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            LogUtils.error("ListUtils", "no path for " + uri, e);
        }
        return null;
    }

    /**
     * A URI for a plain path ("/sdcard/a.jpg" gives a file: URI) or for a URI string
     * ("content://...", "file://...", "android.resource://..."); null for an empty text.
     */
    public static Uri toUri(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (path.startsWith("/")) {
            return Uri.fromFile(new File(path));
        }
        return Uri.parse(path);
    }

    /**
     * The URI in the form the app reads it: a file: URI for a URI naming a plain path, the URI
     * itself otherwise.
     */
    public static Uri convertUri(Uri uri) {
        if (uri != null && uri.getScheme() == null && uri.getPath() != null && uri.getPath().startsWith("/")) {
            return Uri.fromFile(new File(uri.getPath()));
        }
        return uri;
    }

    /**
     * The last segment of a path or URI string, e.g. "a.png" for "file:///x/a.png".
     */
    public static String getFileName(String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        // One trailing slash is dropped so "/a/Camera/" gives "Camera"; a text with no slash has
        // lastIndexOf -1, so it is returned whole.
        String trimmed = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        return trimmed.substring(trimmed.lastIndexOf('/') + 1);
    }

    /**
     * A folder's own name, e.g. "Camera" for "/sdcard/DCIM/Camera"; a name alone (e.g. "Recent")
     * stays as it is.
     */
    public static String getFolderName(String folderPath) {
        return getFileName(folderPath);
    }

    /**
     * The folder holding a file, e.g. "/sdcard/DCIM/Camera" for "/sdcard/DCIM/Camera/a.jpg";
     * null when the path names no folder.
     */
    public static String getParentFolder(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // Going through toUri lets both plain paths and file: URIs work; a content: URI gives no
        // path and so null.
        String file = getPath(toUri(path));
        return file == null ? null : new File(file).getParent();
    }

    /**
     * Removes null and empty entries, in place.
     */
    public static void removeEmpty(List<String> list) {
        if (list == null) {
            return;
        }
        // Removing through the iterator avoids a ConcurrentModificationException; the list must
        // support remove.
        for (Iterator<String> it = list.iterator(); it.hasNext(); ) {
            if (TextUtils.isEmpty(it.next())) {
                it.remove();
            }
        }
    }

    /**
     * The text form the app keys images by: the file path of a file: URI or plain path, the URI
     * string of any other URI; null for null.
     */
    public static String toPath(Uri uri) {
        if (uri == null) {
            return null;
        }
        String path = getPath(uri);
        return path != null ? path : uri.toString();
    }
}
