/*
 * Carries the phone number to send a message to, plus a confirmed flag. Instances come only from
 * the two static factories.
 */
package com.daldato.dxbb.event;

public class SendMessageEvent {
    private String number;
    private boolean confirmed;

    private SendMessageEvent() {
    }

    /**
     * confirmed keeps its default of false.
     */
    public static SendMessageEvent of(String number) {
        SendMessageEvent event = new SendMessageEvent();
        event.number = number;
        return event;
    }

    /**
     * Use this when the confirmation state must be passed on with the number.
     */
    public static SendMessageEvent ofConfirmed(String number, boolean confirmed) {
        SendMessageEvent event = new SendMessageEvent();
        event.number = number;
        event.confirmed = confirmed;
        return event;
    }

    public String getNumber() {
        return number;
    }

    public boolean isConfirmed() {
        return confirmed;
    }
}
