package com.baidu.mobstat;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;

/**
 * Stand-in for Baidu's mobile statistics SDK (com.baidu.mobstat.StatService), which is not
 * available here. Only the members the app calls are declared. Nothing is sent anywhere: each
 * call is written to the device log under the tag "StatService", so page visits and events can
 * still be followed there.
 */
public class StatService {

    private static final String TAG = "StatService";

    public static void onResume(Context context) {
        Log.d(TAG, "resume " + name(context));
    }

    public static void onPause(Context context) {
        Log.d(TAG, "pause " + name(context));
    }

    public static void onResume(Fragment fragment) {
        Log.d(TAG, "resume " + name(fragment));
    }

    public static void onPause(Fragment fragment) {
        Log.d(TAG, "pause " + name(fragment));
    }

    /**
     * Only logs the page name and keeps no start time, so no time on the page is measured, unlike
     * the real StatService, which times a page from onPageStart to the matching onPageEnd.
     */
    public static void onPageStart(Context context, String pageName) {
        Log.d(TAG, "page start " + pageName);
    }

    public static void onPageEnd(Context context, String pageName) {
        Log.d(TAG, "page end " + pageName);
    }

    public static void onEvent(Context context, String eventId, String label, int acc) {
        Log.d(TAG, "event " + eventId + " label=" + label + " acc=" + acc);
    }

    public static void setAppChannel(Context context, String channel, boolean saveChannelWithCode) {
        Log.d(TAG, "channel " + channel + (saveChannelWithCode ? " (saved)" : ""));
    }

    private static String name(Object o) {
        return o == null ? "null" : o.getClass().getName();
    }
}
