/*
 * Data-free event with a private constructor, so instances come only from newInstance.
 */
package com.daldato.dxbb.stranger.view.event;

/**
 * 更新标记陌生号码的事件
 */
public class UpdateMarkStrangeNumberEvent {

	private UpdateMarkStrangeNumberEvent() {}

	public static UpdateMarkStrangeNumberEvent newInstance() {
		return new UpdateMarkStrangeNumberEvent();
	}
	
}
