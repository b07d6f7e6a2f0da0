/*
 * Event naming one number to be marked; create stores the given string as passed and getNumber
 * returns it unchanged.
 */
package com.daldato.dxbb.stranger.view.event;

/**
 * 要标记某陌生号码的事件
 */
public class ToMarkStrangeNumberEvent {
	private String number;

	private ToMarkStrangeNumberEvent() { }
	
	public static ToMarkStrangeNumberEvent create(String number) {
		ToMarkStrangeNumberEvent event = new ToMarkStrangeNumberEvent();
		event.number = number;
		return event;
	}
	
	public String getNumber() {
		return number;
	}
}
