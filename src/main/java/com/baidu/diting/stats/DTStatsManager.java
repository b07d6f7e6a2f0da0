/*
 * Static entry points that pass statistics events, always with the application context, to the
 * DTLoggerThread singleton, and that set up a repeating broadcast for stored reports. onUserStart
 * and onAppInvoked pass their fixed tag with true; logEvent passes the caller's tag with false. A
 * null context is ignored.
 */
package com.baidu.diting.stats;

import android.content.Context;

import com.baidu.android.common.utils.SystemUtils;
import com.daldato.dxbb.Preferences;

public class DTStatsManager {
    private static DTLoggerThread loggerThread = DTLoggerThread.getInstance();

    private DTStatsManager() {
        loggerThread = DTLoggerThread.getInstance();
    }

    public static void onUserStart(Context context) {
        if (context != null) {
            loggerThread.report(context.getApplicationContext(), DTStatsContants.DX_USER_START, true);
        }
    }

    public static void onAppInvoked(Context context) {
        if (context != null) {
            loggerThread.report(context.getApplicationContext(), DTStatsContants.DX_APP_INVOKED, true);
        }
    }

    public static void logEvent(Context context, String eventTag) {
        if (context != null) {
            loggerThread.report(context.getApplicationContext(), eventTag, false);
        }
    }

    /**
     * Starts at the time stored in Preferences and repeats the REPORT_DTLOGS broadcast every
     * 2*60*60*1000 = 7,200,000 ms, which is two hours. This method does not check for a null
     * context.
     */
    public static void scheduleReport(Context context) {
        long nextCheckTime = Preferences.getStatsReportDtlogsCheckTime();
        long aMinute = 2 * 60 * 60 * 1000;
        SystemUtils.scheduleRepeatingBroadcast(context.getApplicationContext(), nextCheckTime, aMinute,
                "com.baidu.diting.REPORT_DTLOGS");
    }
}
