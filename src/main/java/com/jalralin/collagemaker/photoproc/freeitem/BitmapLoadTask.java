/*
 * Run with execute(uri): doInBackground decodes only the first URI through
 * FreeBitmapUtils.decodeBitmap with loadSize, and onPostExecute passes the bitmap, or null, to
 * onBitmapLoaded on the UI thread.
 */
package com.jalralin.collagemaker.photoproc.freeitem;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import com.jalralin.baseutils.utils.LogUtils;

/**
 * Decodes one photo (content and file URIs go through the application's resolver) off the UI thread at a given size and hands the bitmap (null on failure) to
 * the listener on the UI thread.
 */
public final class BitmapLoadTask extends AsyncTask<Uri, Void, Bitmap> {
    private final int loadSize;
    private final OnBitmapLoadListener listener;

    /**
     * The context is not kept.
     */
    public BitmapLoadTask(Context context, int loadSize, OnBitmapLoadListener listener) {
        this.loadSize = loadSize;
        this.listener = listener;
    }

    @Override
    protected Bitmap doInBackground(Uri... uris) {
        if (uris == null || uris.length == 0 || uris[0] == null) {
            return null;
        }
        Uri uri = uris[0];
        String path = uri.toString();
        try {
            return FreeBitmapUtils.decodeBitmap(path, loadSize, new BitmapFactory.Options(), true);
        } catch (OutOfMemoryError e) {
            LogUtils.log("BitmapLoadTask", "oom loading " + uri + " at " + loadSize);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // Without a listener the result is dropped.
        if (listener != null) {
            listener.onBitmapLoaded(bitmap);
        }
    }

    public interface OnBitmapLoadListener {
        void onBitmapLoaded(Bitmap bitmap);
    }
}
