/*
 * Stand-in for the zjsoft ad-network library (com.zjsoft.*), unserved here. It serves no ad: every
 * load fails (asynchronously, as a real no-fill does), and the remote ad config answers the
 * built-in defaults.
 */
package com.zjsoft.fan;

/** Ad-type names of the fan network, used as AdUnit types. */
public final class FanAdType {
    public static final String BANNER = "FanAdType_BANNER";
    public static final String NATIVE_BANNER = "FanAdType_NATIVE_BANNER";
    public static final String NATIVE = "FanAdType_NATIVE";
    public static final String INTERSTITIAL = "FanAdType_INTERSTITIAL";
    public static final String VIDEO = "FanAdType_VIDEO";

    private FanAdType() {
    }
}
