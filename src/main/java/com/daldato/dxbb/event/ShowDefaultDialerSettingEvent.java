/*
 * Event with no payload, obtainable only through its static create factory.
 */
package com.daldato.dxbb.event;

public class ShowDefaultDialerSettingEvent {

    private ShowDefaultDialerSettingEvent() {
    }

    public static ShowDefaultDialerSettingEvent create() {
        return new ShowDefaultDialerSettingEvent();
    }
}
