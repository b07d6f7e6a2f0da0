/*
 * Carries a phone number and an allow flag for handling a contact. Both fields are set together in
 * of, the only public factory.
 */
package com.daldato.dxbb.event;

public class HandleContactEvent {
    private String number;
    private boolean allow;

    private HandleContactEvent() {
    }

    public static HandleContactEvent of(String number, boolean allow) {
        HandleContactEvent event = new HandleContactEvent();
        event.number = number;
        event.allow = allow;
        return event;
    }

    public String getNumber() {
        return number;
    }

    public boolean isAllow() {
        return allow;
    }
}
