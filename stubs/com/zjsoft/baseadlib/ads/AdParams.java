/*
 * Stand-in for the zjsoft ad-network library (com.zjsoft.*), unserved here. It serves no ad: every
 * load fails (asynchronously, as a real no-fill does), and the remote ad config answers the
 * built-in defaults.
 */
package com.zjsoft.baseadlib.ads;

import android.os.Bundle;

/** The unit id of one ad request and its extras (layout_id, cover_width, ...). */
public final class AdParams {
    private final String id;
    private final Bundle extras = new Bundle();

    public AdParams(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public Bundle getExtras() {
        return extras;
    }
}
