/*
 * Stand-in for the zjsoft ad-network library (com.zjsoft.*), unserved here. It serves no ad: every
 * load fails (asynchronously, as a real no-fill does), and the remote ad config answers the
 * built-in defaults.
 */
package com.zjsoft.baseadlib.ads;

/** One candidate ad: network type, level ("h", "r", "n") and request params. */
public final class AdUnit {
    private final String adType;
    private final String level;
    private final AdParams params;

    public AdUnit(String adType, String level, AdParams params) {
        this.adType = adType;
        this.level = level;
        this.params = params;
    }

    public String getAdType() {
        return adType;
    }

    public String getLevel() {
        return level;
    }

    public AdParams getParams() {
        return params;
    }

    @Override
    public String toString() {
        return adType + "/" + level;
    }
}
