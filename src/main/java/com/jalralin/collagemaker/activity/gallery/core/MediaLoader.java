/*
 * Builds the photo folder list in two steps. query reads file paths from MediaStore, newest first,
 * and group splits them by parent folder behind an all-photos "/Recent" entry. load runs both
 * steps on one shared worker thread and posts the result to the main thread. cancel only stops
 * that delivery, not the query itself.
 */
package com.jalralin.collagemaker.activity.gallery.core;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.jalralin.baseutils.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reads the device's photos from MediaStore (the DATA column, newest first) on a worker thread and
 * groups them by folder. The first folder is the virtual "/Recent" one that holds every photo.
 */
public final class MediaLoader {
    public static final String RECENT_FOLDER = "/Recent";
    private static final String TAG = "MediaLoader";
    /**
     * One thread serves every loader, so loads run one after another in the order they were
     * started.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Written by load and cancel and read in the posted runnable; volatile makes a write visible
     * whichever thread makes it.
     */
    private volatile boolean cancelled;

    public MediaLoader(Context context) {
        // Only the application context is kept, so a load that outlives its screen does not hold
        // on to an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Starts a load; the listener hears on the main thread, unless cancel() came first.
     */
    public void load(final Listener listener) {
        // The flag is reset here, so a cancelled loader delivers again if load is called on it
        // anew.
        cancelled = false;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final List<MediaFolder> folders = query();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is checked at delivery time. A cancel before this point drops
                        // the result even though the query has already run.
                        if (!cancelled && listener != null) {
                            listener.onMediaLoaded(folders);
                        }
                    }
                });
            }
        });
    }

    public void cancel() {
        cancelled = true;
    }

    /**
     * Runs the query on the calling thread. Rows whose file is missing or whose path is empty are
     * skipped.
     */
    public List<MediaFolder> query() {
        List<String> photos = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Only DATA is read from the rows; DATE_MODIFIED drives the newest-first sort.
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_MODIFIED},
                    null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            if (cursor != null) {
                int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                // A missing DATA column gives index -1, so the loop never runs and the result is
                // an empty "/Recent".
                while (dataColumn >= 0 && cursor.moveToNext()) {
                    String path = cursor.getString(dataColumn);
                    // Rows whose file is gone or is not a regular file are dropped here.
                    if (!TextUtils.isEmpty(path) && new File(path).isFile()) {
                        photos.add(path);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "query failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return group(photos);
    }

    /**
     * "/Recent" first, then each folder in the order its newest photo appears.
     */
    static List<MediaFolder> group(List<String> photos) {
        // LinkedHashMap keeps folders in first-seen order, so with newest-first input the folders
        // holding newer photos come first. For example, [/a/1.jpg, /b/2.jpg, /a/3.jpg] gives
        // /Recent [1, 2, 3], then /a [1, 3], then /b [2].
        Map<String, MediaFolder> byFolder = new LinkedHashMap<>();
        for (String photo : photos) {
            String parent = new File(photo).getParent();
            MediaFolder folder = byFolder.get(parent);
            if (folder == null) {
                folder = new MediaFolder(parent);
                byFolder.put(parent, folder);
            }
            folder.photos.add(photo);
        }
        List<MediaFolder> folders = new ArrayList<>();
        // "/Recent" is always present, even when there are no photos at all.
        MediaFolder recent = new MediaFolder(RECENT_FOLDER);
        recent.photos.addAll(photos);
        folders.add(recent);
        folders.addAll(byFolder.values());
        return folders;
    }

    /** One folder of photos, identified by its path. */
    public static final class MediaFolder {
        public final String path;
        public final List<String> photos = new ArrayList<>();

        public MediaFolder(String path) {
            this.path = path;
        }

        public String getName() {
            // For example, "/Recent" gives "Recent" and "/sdcard/DCIM" gives "DCIM".
            return new File(path).getName();
        }

        public String getCover() {
            // In folders built by group, the first photo is the newest one; an empty folder gives
            // null.
            return photos.isEmpty() ? null : photos.get(0);
        }
    }

    /** Hears the folders once a load has finished. */
    public interface Listener {
        void onMediaLoaded(List<MediaFolder> folders);
    }
}
