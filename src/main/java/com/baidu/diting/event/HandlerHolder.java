/*
 * Holds a Handler for the main looper and one for a background HandlerThread that starts when this
 * class initializes. post, postDelayed and removeCallbacks touch only the main handler.
 * WorkThreadEnforcer's enforce throws when it is called from any thread other than that worker.
 */
package com.baidu.diting.event;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * 主线程与工作线程的Handler
 */
public final class HandlerHolder {

	public static final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Reading this forces WorkThreadEnforcer.INSTANCE to be created, which starts the worker
	 * thread.
	 */
	public static final Handler workHandler = WorkThreadEnforcer.getInstance().getHandler();
	
	// 工作线程调用器
	protected static final ThreadEnforcer workThreadEnforcer = WorkThreadEnforcer.getInstance();

	/**
	 * 派发一个主线程runnable
	 * 
	 * @param runnable
	 *            一个runnable
	 */
	public static void post(Runnable runnable) {
		mainHandler.post(runnable);
	}

	/**
	 * 在特定时间后派发一个主线程runnable
	 * 
	 * @param runnable
	 *            一个runnable
	 * @param delayMillis
	 *            延迟时间
	 */
	public static void postDelayed(Runnable runnable, long delayMillis) {
		mainHandler.postDelayed(runnable, delayMillis);
	}

	/**
	 * 移除一个主线程runnable
	 * 
	 * @param runnable
	 *            需要移除的runnable
	 */
	public static void removeCallbacks(Runnable runnable) {
		// Removes only pending runnables on the main handler's queue. Runnables posted to
		// workHandler are unaffected.
		mainHandler.removeCallbacks(runnable);
	}

	// 工作线程内部定义
	private static class WorkThreadEnforcer implements ThreadEnforcer {

		private static final String TAG = WorkThreadEnforcer.class
				.getSimpleName();

		private Handler handler;
		private HandlerThread thread;

		private static WorkThreadEnforcer INSTANCE = new WorkThreadEnforcer();

		private WorkThreadEnforcer() {
			thread = new HandlerThread(TAG);
			thread.start();
			// HandlerThread.getLooper blocks until the started thread has its looper, so the
			// handler is usable as soon as the constructor returns.
			handler = new Handler(thread.getLooper());
		}

		// 取得工作线程的Handler
		public Handler getHandler() {
			return handler;
		}

		// 取得INSTANCE
		public static WorkThreadEnforcer getInstance() {
			return INSTANCE;
		}

		// 检查当前线程是否为工作线程
		@Override
		public void enforce(Bus bus) {

			// Compares loopers, so a call from the main thread or any other thread throws
			// IllegalStateException.
			if (Looper.myLooper() != thread.getLooper()) {
				throw new IllegalStateException("Event bus " + bus
						+ " accessed from workthread thread " + Looper.myLooper());
			}
		}
	}
}
