/*
 * Holds one process-wide instance, created lazily under the class lock on the first getInstance
 * call, which keeps the application context and one auto-show name. Callers store the name with
 * setAutoShowName and read it back later with getAutoShowName.
 */
package com.jalralin.collagemaker.photoproc.graphicsitems;

import android.content.Context;

import com.jalralin.baseutils.utils.LogUtils;

/**
 * Editor-wide graphics state that outlives a screen: the store item (template or pack name) the
 * editor was opened to show, cleared when the editor hands over to the result page.
 */
public final class GraphicsManager {
    private static GraphicsManager sInstance;
    private final Context mContext;
    private String mAutoShowName;

    private GraphicsManager(Context context) {
        // Keeps the application context rather than the caller's, so a screen passed in is not
        // held for the life of the singleton.
        mContext = context.getApplicationContext();
    }

    public static synchronized GraphicsManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GraphicsManager(context);
        }
        return sInstance;
    }

    public void setAutoShowName(String name) {
        LogUtils.log("GraphicsManager", "setAutoShowName " + name);
        mAutoShowName = name;
    }

    public String getAutoShowName() {
        return mAutoShowName;
    }
}
