/*
 * Carries a phone number and whether it is to be intercepted. Both fields are set together in of,
 * which is the only public way to build the event.
 */
package com.daldato.dxbb.event;

public class HandleInterceptNumberEvent {
    private String number;
    private boolean intercept;

    private HandleInterceptNumberEvent() {
    }

    public static HandleInterceptNumberEvent of(String number, boolean intercept) {
        HandleInterceptNumberEvent event = new HandleInterceptNumberEvent();
        event.number = number;
        event.intercept = intercept;
        return event;
    }

    public String getNumber() {
        return number;
    }

    public boolean isIntercept() {
        return intercept;
    }
}
