/*
 * Value object for a sticker. Equality and the hash depend only on the uri, and the locked flag is
 * ignored; RecentStickerManager relies on this to find and remove duplicates.
 */
package com.jalralin.collagemaker.model.stickermodel;

import android.net.Uri;

/**
 * One sticker a panel can add: the image's URI and whether its pack is locked.
 */
public class BaseStickerModel {
    private final Uri uri;
    private final boolean locked;

    public BaseStickerModel(Uri uri) {
        this(uri, false);
    }

    public BaseStickerModel(Uri uri, boolean locked) {
        this.uri = uri;
        this.locked = locked;
    }

    public final Uri getUri() {
        return uri;
    }

    public final boolean isLocked() {
        return locked;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BaseStickerModel)) {
            return false;
        }
        Uri other = ((BaseStickerModel) o).uri;
        // Two models that both have a null uri count as equal.
        return uri == null ? other == null : uri.equals(other);
    }

    @Override
    public int hashCode() {
        return uri == null ? 0 : uri.hashCode();
    }
}
