/*
 * A single shared bus named "global", whose work runs on the main thread.
 */
package com.baidu.diting.event;

import com.squareup.otto.Bus;

/**
 * 主线程的EventBus
 */
public class EventBusHolder {

	public static final Bus BUS = new EventBus("global");
}
