/*
 * Timing helpers keyed by a category string. startTiming records the current time, logIntermediate
 * logs the time elapsed so far and keeps the entry, and stopTiming logs with a "[stop]" tag and
 * then removes the entry.
 */
package com.baidu.android.common.utils;

import android.util.Log;

import java.util.WeakHashMap;

/**
 * Common diagnosis tools.
 *
 */
public final class DebugTools {

    private static final String TAG = "DebugTools";

    /**
     * Weak keys: an entry may be dropped once nothing else references its key string.
     */
    private static WeakHashMap<String, Long> startTimes = new WeakHashMap<String, Long>();

    public static void dumpStack() {
        // Prints the current call stack to standard error without throwing.
        Throwable t = new Throwable();
        t.printStackTrace();
    }

    public static void startTiming(String category) {
        startTimes.put(category, System.currentTimeMillis());
    }

    public static void stopTiming(String category) {
        logElapsed(category, "stop");
        startTimes.remove(category);
    }

    public static void logIntermediate(String category) {
        logElapsed(category, null);
    }

    public static void logElapsed(String category, String reason) {
        // Unboxing fails with NullPointerException if startTiming was not called for this category
        // first.
        long t = startTimes.get(category);
        long e = System.currentTimeMillis() - t;
        String desc = category;
        if (reason != null) {
            // Example: category "load", reason "stop" and 120 ms elapsed log "load[stop]
            // takes:120".
            desc += "[" + reason + "]";
        }
        Log.i(TAG, desc + " takes:" + e);
    }
}
