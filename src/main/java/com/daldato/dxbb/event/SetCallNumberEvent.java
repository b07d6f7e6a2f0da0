/*
 * Carries the phone number to set for calling. The event is built only through of, which stores
 * the number as given.
 */
package com.daldato.dxbb.event;

public class SetCallNumberEvent {
    private String number;

    private SetCallNumberEvent() {
    }

    public static SetCallNumberEvent of(String number) {
        SetCallNumberEvent event = new SetCallNumberEvent();
        event.number = number;
        return event;
    }

    public String getNumber() {
        return number;
    }
}
