/*
 * Carries the phone number and name for a name card, plus a silent flag. Instances come only from
 * the two static factories, since the constructor is private.
 */
package com.daldato.dxbb.event;

public class SendNameCardEvent {
    private String number;
    private String name;
    private boolean silent;

    private SendNameCardEvent() {
    }

    /**
     * silent keeps its default of false.
     */
    public static SendNameCardEvent of(String number, String name) {
        SendNameCardEvent event = new SendNameCardEvent();
        event.number = number;
        event.name = name;
        return event;
    }

    /**
     * Same as of, except the silent flag is set explicitly.
     */
    public static SendNameCardEvent ofSilent(String number, String name, boolean silent) {
        SendNameCardEvent event = new SendNameCardEvent();
        event.number = number;
        event.name = name;
        event.silent = silent;
        return event;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public boolean isSilent() {
        return silent;
    }
}
