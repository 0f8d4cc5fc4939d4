/*
 * Wraps StatFs queries for the data and external storage directories, turning bytes into whole MB
 * by integer division. getAvailableBytes first walks up to an existing folder, because StatFs
 * needs an existing path. hasEnoughSpace compares in bytes.
 */
package com.jalralin.baseutils.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Space on the internal and external storage, in MB, and free bytes under a path.
 */
public final class StorageUtils {
    private StorageUtils() {
    }

    public static long getTotalInternalSpace() {
        return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes() / (1024 * 1024);
    }

    public static long getFreeInternalSpace() {
        return getAvailableBytes(Environment.getDataDirectory().getPath()) / (1024 * 1024);
    }

    public static long getTotalExternalSpace() {
        return new StatFs(Environment.getExternalStorageDirectory().getPath()).getTotalBytes() / (1024 * 1024);
    }

    public static long getFreeExternalSpace() {
        return getAvailableBytes(Environment.getExternalStorageDirectory().getPath()) / (1024 * 1024);
    }

    /**
     * Free bytes on the volume of the path, measured from its nearest existing folder; 0 when
     * there is none.
     */
    public static long getAvailableBytes(String path) {
        File dir = new File(path);
        // E.g. for "/sdcard/App/new/a.jpg" with only /sdcard present, the loop stops at /sdcard; a
        // relative path with no existing parent ends at null.
        while (dir != null && !dir.exists()) {
            dir = dir.getParentFile();
        }
        return dir == null ? 0 : new StatFs(dir.getPath()).getAvailableBytes();
    }

    /**
     * True when the volume of the path has at least the given MB free.
     */
    public static boolean hasEnoughSpace(String path, long megabytes) {
        // Compared in bytes, e.g. 5 MB needs 5,242,880 bytes free.
        return getAvailableBytes(path) >= megabytes * 1024 * 1024;
    }

    public static boolean isSdCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
