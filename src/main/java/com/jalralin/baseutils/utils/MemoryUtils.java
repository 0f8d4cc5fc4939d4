/*
 * Reports the heap's limits in whole megabytes from Runtime, and logs them when an allocation
 * fails.
 */
package com.jalralin.baseutils.utils;

/**
 * The app's Java heap, in MB.
 */
public final class MemoryUtils {
    private MemoryUtils() {
    }

    public static long getTotalMemory() {
        return Runtime.getRuntime().maxMemory() / (1024 * 1024);
    }

    public static long getFreeMemory() {
        Runtime runtime = Runtime.getRuntime();
        // Free counts the room the heap may still grow (max minus total) plus the free space
        // inside it; e.g. max 256, total 100 and free 20 give 176 MB.
        return (runtime.maxMemory() - runtime.totalMemory() + runtime.freeMemory()) / (1024 * 1024);
    }

    /**
     * Logs an out-of-memory error with the heap's state at that moment.
     */
    public static void logOom(String tag) {
        LogUtils.error(tag, "OutOfMemoryError, free " + getFreeMemory() + " MB of " + getTotalMemory() + " MB");
    }
}
