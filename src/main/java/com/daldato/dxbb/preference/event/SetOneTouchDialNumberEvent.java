/*
 * Event object carrying an int position. It is built only through create because the constructor
 * is private, and there is no setter.
 */
package com.daldato.dxbb.preference.event;

public class SetOneTouchDialNumberEvent {

	private int position;

	private SetOneTouchDialNumberEvent() {
	}

	public static SetOneTouchDialNumberEvent create(int position) {
		SetOneTouchDialNumberEvent event = new SetOneTouchDialNumberEvent();
		event.position = position;
		return event;
	}

	public int getPosition() {
		return position;
	}

}
