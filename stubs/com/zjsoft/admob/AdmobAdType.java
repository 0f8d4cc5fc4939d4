/*
 * Stand-in for the zjsoft ad-network library (com.zjsoft.*), unserved here. It serves no ad: every
 * load fails (asynchronously, as a real no-fill does), and the remote ad config answers the
 * built-in defaults.
 */
package com.zjsoft.admob;

/** Ad-type names of the admob network, used as AdUnit types. */
public final class AdmobAdType {
    public static final String BANNER = "AdmobAdType_BANNER";
    public static final String NATIVE_BANNER = "AdmobAdType_NATIVE_BANNER";
    public static final String NATIVE = "AdmobAdType_NATIVE";
    public static final String INTERSTITIAL = "AdmobAdType_INTERSTITIAL";
    public static final String VIDEO = "AdmobAdType_VIDEO";

    private AdmobAdType() {
    }
}
