/*
 * Static helpers over java.io.File paths and content URIs: existence and folder checks, deletion,
 * stream copies and time-stamped names. The checks and deletes that test for empty or null paths
 * return false or do nothing rather than throw.
 */
package com.jalralin.baseutils.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Files and folders on the device.
 */
public final class FileUtils {
    private FileUtils() {
    }

    /**
     * True when the URI names a local file that is there.
     */
    public static boolean exists(Uri uri) {
        String path = ListUtils.getPath(uri);
        // A URI with no local path gives false.
        return path != null && new File(path).exists();
    }

    public static boolean delete(String path) {
        // A folder is deleted only when it is empty, as File.delete requires.
        return !TextUtils.isEmpty(path) && new File(path).delete();
    }

    public static void ensureDir(String path) {
        File dir = new File(path);
        if (!dir.isDirectory()) {
            // Makes missing parents too; a failure is not reported, so isValidPath or isWritable
            // shows whether it worked.
            dir.mkdirs();
        }
    }

    /**
     * True for a folder that is there.
     */
    public static boolean isValidPath(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isDirectory();
    }

    public static boolean isWritable(String path) {
        File dir = new File(path);
        return dir.isDirectory() && dir.canWrite();
    }

    /**
     * Copies what the URI holds into destPath; a partial copy is removed.
     */
    public static boolean copyUriToFile(Context context, Uri uri, String destPath) {
        // The output is opened, and so the file emptied or made, before any byte is read; on
        // failure it is deleted, which also removes any older file at that path.
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(destPath)) {
            if (in == null) {
                // Thrown inside the try so the catch below logs it and deletes the empty output.
                throw new IOException("no stream for " + uri);
            }
            byte[] buffer = new byte[8192];
            int count;
            // Copies in 8 KB blocks; read returns -1 at the end of the stream.
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return true;
        } catch (IOException | SecurityException e) {
            LogUtils.error("FileUtils", "copy failed: " + uri, e);
            new File(destPath).delete();
            return false;
        }
    }

    /**
     * True for a path of a file or folder that is there.
     */
    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * Copies the file; a partial copy is removed.
     */
    public static boolean copyFile(File source, File dest) {
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return true;
        } catch (IOException e) {
            LogUtils.error("FileUtils", "copy failed: " + source, e);
            // Same cleanup as copyUriToFile: whatever stands at dest, old or partial, is removed.
            dest.delete();
            return false;
        }
    }

    /**
     * A file name made of the prefix, the current time to the millisecond and the suffix, e.g.
     * "inCollage_20240101_120000_123.jpg".
     */
    public static String createTempName(String prefix, String suffix) {
        // Locale.US keeps the digits ASCII; two names made in the same millisecond with the same
        // prefix and suffix are equal.
        return prefix + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + suffix;
    }

    /**
     * Deletes what the folder holds, sub-folders included; the folder itself stays.
     */
    public static void deleteFiles(Context context, String dirPath) {
        if (TextUtils.isEmpty(dirPath)) {
            return;
        }
        // listFiles gives null for a path that is missing or not a folder, and then nothing is
        // done.
        File[] files = new File(dirPath).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Sub-folders are emptied first, so the delete below can remove them.
                deleteFiles(context, file.getAbsolutePath());
            }
            if (!file.delete()) {
                LogUtils.log("FileUtils", "not deleted: " + file);
            }
        }
    }
}
