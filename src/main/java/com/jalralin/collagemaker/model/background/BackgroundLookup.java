/*
 * Linear search that matches a uri against a pattern list's entries by their string form.
 */
package com.jalralin.collagemaker.model.background;

import android.net.Uri;

import java.util.List;

/**
 * Finds a pattern in a pattern list.
 */
public final class BackgroundLookup {
    private BackgroundLookup() {
    }

    /** Position of the item whose uri equals the given one, or -1 (also for a null uri). */
    public static int indexOf(Uri uri, List<BackgroundItem> items) {
        if (uri == null || items == null) {
            return -1;
        }
        for (int i = 0; i < items.size(); i++) {
            Uri itemUri = items.get(i).getUri();
            // Compared as strings, so two Uri objects that print the same text match. Entries
            // without a uri are skipped, and the first match wins.
            if (itemUri != null && itemUri.toString().equals(uri.toString())) {
                return i;
            }
        }
        return -1;
    }
}
