/*
 * Holds per-process call state in static fields: whether a dialog is shown, whether a report is
 * pending, the current number, and whether auto report is on.
 */
package com.daldato.dxbb.stranger.model;

public class StrangerNumberCallDataStore {

    private static boolean dialogShown = false;

    private static boolean reportPending = false;

    /**
     * Null until setCurrentNumber is first called.
     */
    private static String currentNumber;

    /**
     * Starts true, so auto report is on until something calls setAutoReportEnabled(false).
     */
    private static boolean autoReportEnabled = true;

    public static boolean isDialogShown() {
        return dialogShown;
    }

    public static void setDialogShown(boolean shown) {
        dialogShown = shown;
    }

    public static boolean isReportPending() {
        return reportPending;
    }

    public static void setReportPending(boolean report) {
        StrangerNumberCallDataStore.reportPending = report;
    }

    public static String getCurrentNumber() {
        return currentNumber;
    }

    public static void setCurrentNumber(String number) {
        currentNumber = number;
    }

    public static boolean isAutoReportEnabled() {
        return autoReportEnabled;
    }

    public static void setAutoReportEnabled(boolean enabled) {
        autoReportEnabled = enabled;
    }
}
