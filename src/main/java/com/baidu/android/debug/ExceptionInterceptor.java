/*
 * Chains a process-wide uncaught-exception handler: install swaps in this singleton, and each
 * uncaught exception has its stack trace printed and is then passed on to the saved handler.
 */
package com.baidu.android.debug;

public class ExceptionInterceptor implements Thread.UncaughtExceptionHandler {

	private static ExceptionInterceptor instance;

	private Thread.UncaughtExceptionHandler previousHandler;

	private ExceptionInterceptor() {
		// Empty by design.
	}

	public static ExceptionInterceptor getInstance() {
		if (instance == null) {
			instance = new ExceptionInterceptor();
		}
		return instance;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		ex.printStackTrace();
		previousHandler.uncaughtException(thread, ex);
	}

	public void install() {
		// Saved before replacing, so the chain still reaches it.
		previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}
}
