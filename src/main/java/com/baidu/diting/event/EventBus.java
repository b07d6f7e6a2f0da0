/*
 * Event bus whose post, register and unregister calls run on the main thread through
 * HandlerHolder.mainHandler.
 */
package com.baidu.diting.event;

import android.os.Handler;

/**
 * 普通事件总线
 */
public class EventBus extends BaseEventBus {

	/**
	 * 构造函数
	 */
	public EventBus() {
		super();
	}

	/**
	 * 带标识符的构造函数
	 * 
	 * @param identifier
	 *            标识符
	 */
	public EventBus(String identifier) {
		super(identifier);
	}

	@Override
	protected Handler getHandler() {
		return HandlerHolder.mainHandler;
	}
}
