/*
 * A logging facade whose methods have empty bodies, so every call returns without writing
 * anything. DEBUG is false, and the log directory path and date format are built once when the
 * class loads.
 */
package com.baidu.android.common.utils;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.text.SimpleDateFormat;

public class DXbbLog {
    public static final boolean DEBUG = false;

    /**
     * Resolved from the external storage directory at class initialization, with "log" appended.
     */
    private static final String LOG_DIR = Environment.getExternalStorageDirectory() + File.separator + "log";

    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    public static void logError(String tag, String msg) {
    }

    public static void logWarn(String tag, String msg) {
    }

    public static void logDebug(String tag, String msg) {
    }

    public static void logInfo(String tag, String msg) {
    }

    public static void logVerbose(String tag, String msg) {
    }

    public static void logException(Exception ex) {
    }

    public static void logThrowable(Throwable ex) {
    }

    public static void logInfoWithThrowable(String tag, String msg, Throwable ex) {
    }

    public static void logDebugWithThrowable(String tag, String msg, Throwable ex) {
    }

    public static void logWarnWithThrowable(String tag, String msg, Throwable ex) {
    }

    /**
     * True only when both strings are non-null and non-empty; for example ("tag", "") gives false.
     */
    static boolean areNonEmpty(String s1, String s2) {
        return !TextUtils.isEmpty(s1) && !TextUtils.isEmpty(s2);
    }

    public static void logMessage(String msg) {
    }
}
