/*
 * Event object carrying one PreferredActivityInfo. The constructor is private, so create is the
 * only way to build one, and the value set there cannot be changed afterwards.
 */
package com.daldato.dxbb.preference.event;

import com.daldato.dxbb.view.setting.PreferredActivityInfo;

public class SetDefaultDialerEvent {

	private PreferredActivityInfo preferredActivityInfo;

	private SetDefaultDialerEvent() {
	}

	public static SetDefaultDialerEvent create(
			PreferredActivityInfo preferredActivityInfo) {
		SetDefaultDialerEvent event = new SetDefaultDialerEvent();
		event.preferredActivityInfo = preferredActivityInfo;
		return event;
	}

	public PreferredActivityInfo getPreferredActivityInfo() {
		return preferredActivityInfo;
	}

}
