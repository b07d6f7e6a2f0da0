/*
 * Lazily creates one shared event object on the first create() call and returns that same object
 * on every later call.
 */
package com.baidu.diting.dualsim.events;

public class SimStateChangeEvent {
	
	private static SimStateChangeEvent instance;
	private SimStateChangeEvent() {
	}
	public static SimStateChangeEvent create() {
		if (instance == null) {
			instance = new SimStateChangeEvent();
		}
		
		return instance;
	}
}
