/*
 * Keeps the recent-sticker list in a static field, loaded lazily from AppPreferences.
 * addRecentSticker updates it, getRecentStickerPaths turns it back into strings, and release drops
 * it. Every method synchronizes on the class. getRecentStickers returns the live list itself, so a
 * caller's changes go straight into the shared state.
 */
package com.jalralin.collagemaker.model.stickermodel;

import android.net.Uri;

import com.jalralin.collagemaker.activity.CollageMakerApplication;
import com.jalralin.collagemaker.appdata.AppPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * The recently used stickers, newest first. The list is read from the pref "RecentSticker" on
 * first use; StickerFragment writes getRecentStickerPaths() back to that pref on close and then
 * calls release(), so the next opening reads it again.
 */
public final class RecentStickerManager {
    /** At most this many stickers are remembered. */
    public static final int MAX_RECENT = 20;

    /**
     * Null until the first read and again after release.
     */
    private static List<BaseStickerModel> sRecentStickers;

    private RecentStickerManager() {
    }

    public static synchronized List<BaseStickerModel> getRecentStickers() {
        if (sRecentStickers == null) {
            sRecentStickers = new ArrayList<>();
            for (Uri uri : AppPreferences.getRecentStickers(CollageMakerApplication.getAppContext())) {
                if (uri != null) {
                    BaseStickerModel model = new BaseStickerModel(uri);
                    // Skips null uris and duplicates in the stored list, and keeps only the first
                    // MAX_RECENT distinct entries in stored order.
                    if (!sRecentStickers.contains(model) && sRecentStickers.size() < MAX_RECENT) {
                        sRecentStickers.add(model);
                    }
                }
            }
        }
        return sRecentStickers;
    }

    /**
     * Moves the sticker to the front (adding it if new) and drops the oldest beyond MAX_RECENT.
     */
    public static synchronized void addRecentSticker(Uri uri) {
        if (uri == null) {
            return;
        }
        List<BaseStickerModel> list = getRecentStickers();
        BaseStickerModel model = new BaseStickerModel(uri);
        // The removal uses uri-only equality, so an existing entry is found whatever its locked
        // flag. The sticker then goes to index 0: adding b to [a, b, c] gives [b, a, c].
        list.remove(model);
        list.add(0, model);
        // With 20 entries, adding a new sticker drops the one that was last.
        while (list.size() > MAX_RECENT) {
            list.remove(list.size() - 1);
        }
    }

    /**
     * The URI strings of the recent stickers, newest first, as stored in the pref.
     */
    public static synchronized ArrayList<String> getRecentStickerPaths() {
        ArrayList<String> paths = new ArrayList<>();
        for (BaseStickerModel model : getRecentStickers()) {
            if (model.getUri() != null) {
                paths.add(model.getUri().toString());
            }
        }
        return paths;
    }

    /**
     * Drops the in-memory list; the next getRecentStickers() reads the pref again.
     */
    public static synchronized void release() {
        // A list handed out earlier stays usable, but the manager no longer sees it.
        sRecentStickers = null;
    }
}
