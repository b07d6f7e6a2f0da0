/*
 * Data-free event; the private constructor leaves newInstance as the only factory.
 */
package com.daldato.dxbb.stranger.view.event;

/**
 * 加入黑名单的事件
 */
public class AddToBlackListEvent {
	private AddToBlackListEvent() {}

	public static AddToBlackListEvent newInstance() {
		return new AddToBlackListEvent();
	}

}
