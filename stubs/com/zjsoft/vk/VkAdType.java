/*
 * Stand-in for the zjsoft ad-network library (com.zjsoft.*), unserved here. It serves no ad: every
 * load fails (asynchronously, as a real no-fill does), and the remote ad config answers the
 * built-in defaults.
 */
package com.zjsoft.vk;

/** Ad-type names of the vk network, used as AdUnit types. */
public final class VkAdType {
    public static final String BANNER = "VkAdType_BANNER";
    public static final String NATIVE = "VkAdType_NATIVE";
    public static final String INTERSTITIAL = "VkAdType_INTERSTITIAL";
    public static final String VIDEO = "VkAdType_VIDEO";

    private VkAdType() {
    }
}
