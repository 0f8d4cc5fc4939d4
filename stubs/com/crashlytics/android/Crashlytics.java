/*
 * Stand-in for Crashlytics (com.crashlytics.sdk.android), which no registry serves any more. Crash
 * reports are written to the log only; nothing leaves the device.
 */
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "non-fatal exception", throwable);
    }
}
