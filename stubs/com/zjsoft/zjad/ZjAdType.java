/*
 * Stand-in for the zjsoft ad-network library (com.zjsoft.*), unserved here. It serves no ad: every
 * load fails (asynchronously, as a real no-fill does), and the remote ad config answers the
 * built-in defaults.
 */
package com.zjsoft.zjad;

/** Ad-type names of the zjad network, used as AdUnit types. */
public final class ZjAdType {
    public static final String BANNER = "ZjAdType_BANNER";
    public static final String NATIVE = "ZjAdType_NATIVE";

    private ZjAdType() {
    }
}
