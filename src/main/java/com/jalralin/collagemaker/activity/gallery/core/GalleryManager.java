/*
 * Keeps the selection and the folder list in static fields, so every GalleryManager instance and
 * every screen holding one sees the same picks. Only the listener and the running loader belong to
 * an instance. Every selection access locks on the list itself. load starts a MediaLoader, whose
 * result comes back on the main thread through onMediaLoaded, is stored as the shared folder list
 * and is passed on to the listener.
 */
package com.jalralin.collagemaker.activity.gallery.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The picker's state for the whole process: the photos selected so far (kept while an editor is
 * open, so going back to the picker finds them again) and the last folders loaded. Each manager
 * made by create() reports loads to its own listener.
 */
public final class GalleryManager implements MediaLoader.Listener {
    private static final ArrayList<String> sSelected = new ArrayList<>();
    /**
     * Empty until the first load finishes, and replaced whole rather than edited in place.
     */
    private static List<MediaLoader.MediaFolder> sFolders = Collections.emptyList();

    private final MediaLoader.Listener listener;
    private MediaLoader loader;

    private GalleryManager(MediaLoader.Listener listener) {
        this.listener = listener;
    }

    public static GalleryManager create(MediaLoader.Listener listener) {
        return new GalleryManager(listener);
    }

    /**
     * Replaces the selection with the given paths; null clears it.
     */
    public void reset(List<String> selected) {
        synchronized (sSelected) {
            sSelected.clear();
            if (selected != null) {
                sSelected.addAll(selected);
            }
        }
    }

    /** A copy of the selection, in the order the photos were picked. */
    public ArrayList<String> getSelectedPaths() {
        synchronized (sSelected) {
            // Returns a copy, so callers can iterate over or change it without holding the lock.
            return new ArrayList<>(sSelected);
        }
    }

    public boolean isSelected(String path) {
        synchronized (sSelected) {
            return sSelected.contains(path);
        }
    }

    public int indexOf(String path) {
        synchronized (sSelected) {
            // Gives the position in pick order, or -1 when the path is not selected. For example,
            // after select(a) and select(b), indexOf(b) is 1.
            return sSelected.indexOf(path);
        }
    }

    public void select(String path) {
        synchronized (sSelected) {
            // Selecting a path twice keeps one entry at its first position.
            if (!sSelected.contains(path)) {
                sSelected.add(path);
            }
        }
    }

    public void unselect(String path) {
        synchronized (sSelected) {
            // Removing a path shifts every later pick down by one.
            sSelected.remove(path);
        }
    }

    public List<MediaLoader.MediaFolder> getFolders() {
        return sFolders;
    }

    /** Loads the device's photos again; the listener hears when they are in. */
    public void load(Context context) {
        // Cancelling first means only the newest load reaches the listener, because the older
        // loader's result is dropped when delivered.
        cancel();
        loader = new MediaLoader(context);
        loader.load(this);
    }

    public void cancel() {
        if (loader != null) {
            loader.cancel();
            loader = null;
        }
    }

    @Override
    public void onMediaLoaded(List<MediaLoader.MediaFolder> folders) {
        sFolders = folders;
        // Cleared so that a later cancel() does not act on a finished loader.
        loader = null;
        if (listener != null) {
            listener.onMediaLoaded(folders);
        }
    }
}
