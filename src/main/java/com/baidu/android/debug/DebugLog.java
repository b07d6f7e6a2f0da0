/*
 * Wraps android.util.Log so each message is tagged with the calling source file and prefixed with
 * the calling method and line. Every wrapper checks isDebug first, builds a stack trace from a new
 * Throwable, lets recordCaller store the caller's details in the static fields, then formats and
 * logs the message; the fields are written and read in that order within one call.
 */
package com.baidu.android.debug;

import android.util.Log;

/**
 * <p>
 * Class DebugLog.java
 * 
 * <p>
 * Description: Tiny log wrapper class which has build flag to identify if the debug mode is
 * enabled. Will print calling modules informations at the message header.
 * 
 */
public class DebugLog {

	/**
	 * Set by recordCaller and used as the Log tag, so these fields hold the most recent caller's
	 * details.
	 */
	static String callerFile;
	static String callerMethod;
	static int callerLine;

	private DebugLog() {
		// Empty by design.
	}

	/** Configuration flag */
	public static boolean isDebug() {
		// Fixed at false, so every wrapper below returns without building a stack trace or
		// logging.
		return false;
	}

	private static String formatMessage(String m) {
		return new StringBuffer().append("[").append(callerMethod).append(":").append(callerLine)
				.append("]").append(m).toString();
	}

	/**
	 * A null object gives [onCreate:42]null; an Integer 5 gives [onCreate:42]Integer: 5.
	 */
	private static String formatMessage(Object m) {
		return new StringBuffer().append("[").append(callerMethod).append(":").append(callerLine)
				.append("]").append(m == null ? null : m.getClass().getSimpleName() + ": " + m.toString())
				.toString();
	}

	/**
	 * Index 0 is the wrapper that created the Throwable, so index 1 is its caller; this only holds
	 * when the Throwable is made directly in a public wrapper.
	 */
	private static void recordCaller(StackTraceElement[] stackTrace) {
		callerFile = stackTrace[1].getFileName();
		callerMethod = stackTrace[1].getMethodName();
		callerLine = stackTrace[1].getLineNumber();
	}

	/** Logger wrappers */
	public static void error(String msg) {
		if (isDebug()) {
			recordCaller(new Throwable().getStackTrace());
			Log.e(callerFile, formatMessage(msg));
		}
	}

	public static void info(String msg) {
		if (isDebug()) {
			recordCaller(new Throwable().getStackTrace());
			Log.i(callerFile, formatMessage(msg));
		}
	}

	public static void debug(String msg) {
		if (isDebug()) {
			recordCaller(new Throwable().getStackTrace());
			Log.d(callerFile, formatMessage(msg));
		}
	}

	public static void verbose(String msg) {
		if (isDebug()) {
			recordCaller(new Throwable().getStackTrace());
			Log.v(callerFile, formatMessage(msg));
		}
	}

	public static void warn(String msg) {
		if (isDebug()) {
			recordCaller(new Throwable().getStackTrace());
			Log.w(callerFile, formatMessage(msg));
		}
	}

	public static void wtf(String msg) {
		if (isDebug()) {
			recordCaller(new Throwable().getStackTrace());
			Log.wtf(callerFile, formatMessage(msg));
		}
	}

	public static void error(Object obj) {
		if (isDebug()) {
			recordCaller(new Throwable().getStackTrace());
			Log.e(callerFile, formatMessage(obj));
		}
	}

	public static void info(Object obj) {
		if (isDebug()) {
			recordCaller(new Throwable().getStackTrace());
			Log.i(callerFile, formatMessage(obj));
		}
	}

	public static void debug(Object obj) {
		if (isDebug()) {
			recordCaller(new Throwable().getStackTrace());
			Log.d(callerFile, formatMessage(obj));
		}
	}

	public static void verbose(Object obj) {
		if (isDebug()) {
			recordCaller(new Throwable().getStackTrace());
			Log.v(callerFile, formatMessage(obj));
		}
	}

	public static void warn(Object obj) {
		if (isDebug()) {
			recordCaller(new Throwable().getStackTrace());
			Log.w(callerFile, formatMessage(obj));
		}
	}

	public static void wtf(Object obj) {
		if (isDebug()) {
			recordCaller(new Throwable().getStackTrace());
			Log.wtf(callerFile, formatMessage(obj));
		}
	}

}
