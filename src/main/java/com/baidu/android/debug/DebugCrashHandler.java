package com.baidu.android.debug;

/**
 * <p>Class DebugCrashHandler.java
 * 
 * <p>Description: A default crash handler.
 * 
 */
public class DebugCrashHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * A Thread.UncaughtExceptionHandler use DebugFileLog to write the crash log.
	 */
	private static DebugCrashHandler instance;

	private final Thread.UncaughtExceptionHandler defaultHandler;

	private DebugCrashHandler() {
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	/**
	 * Obtain the singleton instance.
	 * 
	 * @return the instance
	 */
	public static DebugCrashHandler getInstance() {
		if (instance == null) {
			instance = new DebugCrashHandler();
		}
		return instance;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		ex.printStackTrace();
		// Writes the crash straight to its own file on the crashing thread, not through the
		// background queue, then passes the exception to the previous default handler.
		DebugFileLog.logCrash(thread.getName(), ex);
		if (defaultHandler != null && defaultHandler != this) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
