package com.baidu.android.debug;

/**
 * StopWatch class
 * <p>
 * A StopWatch object is a simple utility class for measuring durations.
 * Measuring is disabled in this build, so every method is a no-op.
 * <p>
 * This class is thread-safe.
 * 
 */
public class StopWatch {

	/**
	 * Always false. Every timing method returns 0 or does nothing, whatever was called before.
	 */
	private static final boolean ENABLED = false;

	private static String callerFile;
	private static String callerMethod;
	private static int callerLine;
	private static String callerThread;

	private boolean running;
	private long startTime;
	private long stopTime;
	private long elapsedTime;

	private static String formatMessage(String m) {
		return new StringBuffer().append("[").append(callerThread).append(":").append(callerFile)
				.append(":").append(callerMethod).append(":").append(callerLine).append("]")
				.append(m).toString();
	}

	/**
	 * Index 1 is the frame that called the method creating the trace.
	 */
	private static void recordCaller(StackTraceElement[] stackTrace) {
		callerFile = stackTrace[1].getFileName();
		callerMethod = stackTrace[1].getMethodName();
		callerLine = stackTrace[1].getLineNumber();
		callerThread = Thread.currentThread().getName();
	}

	public synchronized long getElapsedTime() {
		return 0;
	}

	public synchronized long getTotalTime() {
		return 0;
	}

	public synchronized long getLapTime() {
		return 0;
	}

	public synchronized void reset() {
	}

	public synchronized void logLap(String msg) {
	}

	public synchronized void stop() {
	}

	@Override
	public String toString() {
		// Always "0" while measuring is disabled.
		return String.valueOf(getTotalTime());
	}
}
