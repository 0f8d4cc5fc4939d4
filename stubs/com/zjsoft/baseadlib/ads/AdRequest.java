/*
 * Stand-in for the zjsoft ad-network library (com.zjsoft.*), unserved here. It serves no ad: every
 * load fails (asynchronously, as a real no-fill does), and the remote ad config answers the
 * built-in defaults.
 */
package com.zjsoft.baseadlib.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads one ad from an AdUnitList, trying the units in order. The stand-in serves no ad: each unit
 * answers "no fill" on the next main-loop turn, and once all have failed the listener gets
 * onAdFailed. Nothing is ever loaded, so show() always returns false.
 */
public final class AdRequest {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AdUnit> units;
    private AdListener listener;
    private boolean loading;
    private boolean destroyed;
    private int index;

    public AdRequest(Context context, AdUnitList units, AdListener listener) {
        this.units = new ArrayList<>(units == null ? new AdUnitList() : units);
        this.listener = listener;
    }

    public void load() {
        if (loading || destroyed) {
            return;
        }
        loading = true;
        index = 0;
        tryNext();
    }

    private void tryNext() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (index < units.size()) {
                    // The network has no fill for this unit: go on with the next one.
                    index++;
                    tryNext();
                } else {
                    loading = false;
                    if (listener != null) {
                        listener.onAdFailed(units.isEmpty() ? "no ad unit" : "no fill");
                    }
                }
            }
        });
    }

    public boolean isLoading() {
        return loading;
    }

    /** True when an ad is ready to show; never, here. */
    public boolean isLoaded() {
        return false;
    }

    /** Shows a loaded full-screen or rewarded ad; there is none, so nothing is shown. */
    public boolean show() {
        return false;
    }

    public void destroy() {
        destroyed = true;
        loading = false;
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
