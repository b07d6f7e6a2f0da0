/*
 * Carries the phone number to copy. The private constructor leaves of as the only public way to
 * build one.
 */
package com.daldato.dxbb.event;

public class CopyPhoneNumberEvent {
    private String number;

    private CopyPhoneNumberEvent() {

    }

    public static CopyPhoneNumberEvent of(String number) {
        CopyPhoneNumberEvent event = new CopyPhoneNumberEvent();
        event.number = number;
        return event;
    }

    public String getNumber() {
        return number;
    }
}
