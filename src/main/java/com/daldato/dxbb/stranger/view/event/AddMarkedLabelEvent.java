/*
 * Data-free event; the private constructor leaves newInstance as the only factory.
 */
package com.daldato.dxbb.stranger.view.event;

/**
 * 添加标记标签的事件
 */
public class AddMarkedLabelEvent {
	private AddMarkedLabelEvent() {}
	public static AddMarkedLabelEvent newInstance() {
		return new AddMarkedLabelEvent();
	}
}
