/*
 * Stand-in for the Fabric SDK (io.fabric.sdk.android), which no registry serves any more. It sends
 * nothing anywhere: starting it only logs the kits it was given.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public final class Fabric {
    private Fabric() {
    }

    /**
     * Returns nothing, unlike the Fabric SDK's with, which returns the Fabric instance.
     */
    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i("Fabric", "started " + kit.getIdentifier() + " for " + context.getPackageName());
        }
    }
}
