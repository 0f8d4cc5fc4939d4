/*
 * Stand-in for the zjsoft ad-network library (com.zjsoft.*), unserved here. It serves no ad: every
 * load fails (asynchronously, as a real no-fill does), and the remote ad config answers the
 * built-in defaults.
 */
package com.zjsoft.baseadlib.ads;

import java.util.ArrayList;

/** The ordered candidates of one ad slot, tried first to last. */
public class AdUnitList extends ArrayList<AdUnit> {
}
