/*
 * Carries no data; its private constructor leaves newInstance as the only way to create one.
 */
package com.daldato.dxbb.stranger.view.event;

/**
 * 标记陌生号码成功的事件
 */
public class MarkedStrangeNumberSuccessEvent {
	private MarkedStrangeNumberSuccessEvent() {
		
	}
	public static MarkedStrangeNumberSuccessEvent newInstance() {
		return new MarkedStrangeNumberSuccessEvent();
	}
}
