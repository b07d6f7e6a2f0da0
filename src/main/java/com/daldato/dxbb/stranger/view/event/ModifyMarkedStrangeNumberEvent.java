/*
 * Event carrying a number's old and new values; create, the only way to build one given the
 * private constructor, stores both strings as passed, and no setter changes them afterwards.
 */
package com.daldato.dxbb.stranger.view.event;

/**
 * 修改了某标记电话的事件
 */
public class ModifyMarkedStrangeNumberEvent {
	private String oldNumber;
	private String newNumber;
	private ModifyMarkedStrangeNumberEvent() {}
	
	public static ModifyMarkedStrangeNumberEvent create(String oldNumber, String newNumber) {
		ModifyMarkedStrangeNumberEvent event = new ModifyMarkedStrangeNumberEvent();
		event.oldNumber = oldNumber;
		event.newNumber = newNumber;
		return event;
	}
	/** 旧号码 */
	public String getOldNumber() {
		return oldNumber;
	}
	/** 新号码 */
	public String getNewNumber() {
		return newNumber;
	}
}
