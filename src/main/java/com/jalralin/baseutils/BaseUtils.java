/*
 * Holds the one shared instance of the utilities, made when the class loads, and the context
 * provider the app sets on it.
 */
package com.jalralin.baseutils;

import android.content.Context;

/**
 * Entry point of the shared utilities. The app hands in how to reach its context once at start.
 */
public final class BaseUtils {
    private static final BaseUtils INSTANCE = new BaseUtils();
    /**
     * Null until setContextProvider is called.
     */
    private ContextProvider contextProvider;

    public interface ContextProvider {
        Context getContext();
    }

    private BaseUtils() {
    }

    public static BaseUtils getInstance() {
        return INSTANCE;
    }

    public void setContextProvider(ContextProvider provider) {
        contextProvider = provider;
    }
}
