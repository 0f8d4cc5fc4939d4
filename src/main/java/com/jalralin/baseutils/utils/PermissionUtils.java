/*
 * Wraps the support library's permission checks and requests. A screen checks hasStoragePermission
 * and asks through requestStoragePermission. Its onRequestPermissionsResult then compares the code
 * with REQUEST_STORAGE and passes the results to isGranted. shouldShowRationale tells whether to
 * explain the request first.
 */
package com.jalralin.baseutils.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permissions, storage above all.
 */
public final class PermissionUtils {
    /** The request code of the storage request; the screens' onRequestPermissionsResult checks it. */
    public static final int REQUEST_STORAGE = 2;
    /**
     * Both storage permissions are asked in one request, so the grant results hold two entries.
     */
    private static final String[] STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    private PermissionUtils() {
    }

    public static boolean hasPermission(Context context, String permission) {
        return context != null
                && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasStoragePermission(Context context) {
        // Only the write permission is tested, although the request asks for read as well.
        return hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * True when the request returned and granted every permission asked for.
     */
    public static boolean isGranted(int[] grantResults) {
        // An empty array comes back when the request was interrupted, so it counts as refused
        // rather than as granted with nothing to check.
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for storage; the answer reaches the fragment's onRequestPermissionsResult with code 2.
     */
    public static void requestStoragePermission(Fragment fragment) {
        // The fragment's own requestPermissions is used so the result is delivered to that
        // fragment.
        fragment.requestPermissions(STORAGE, REQUEST_STORAGE);
    }

    public static boolean shouldShowRationale(Activity activity, String permission) {
        // False also for a null activity; the platform gives false as well before the first
        // request.
        return activity != null && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }
}
