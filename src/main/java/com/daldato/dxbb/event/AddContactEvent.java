/*
 * Carries a phone number to add as a contact, with two flags. The private constructor leaves the
 * static factories as the only way to build one.
 */
package com.daldato.dxbb.event;

public class AddContactEvent {
    private String number;
    private boolean silent;
    private boolean replaceExisting;

    private AddContactEvent() {
    }

    /**
     * silent and replaceExisting keep their default of false.
     */
    public static AddContactEvent of(String number) {
        AddContactEvent event = new AddContactEvent();
        event.number = number;
        return event;
    }

    /**
     * replaceExisting stays false. Use ofOptions to set it.
     */
    public static AddContactEvent ofSilent(String number, boolean silent) {
        AddContactEvent event = new AddContactEvent();
        event.number = number;
        event.silent = silent;
        return event;
    }

    /**
     * Sets all three fields at once.
     */
    public static AddContactEvent ofOptions(String number, boolean silent, boolean replaceExisting) {
        AddContactEvent event = new AddContactEvent();
        event.number = number;
        event.silent = silent;
        event.replaceExisting = replaceExisting;
        return event;
    }

    public String getNumber() {
        return number;
    }

    public boolean isSilent() {
        return silent;
    }

    public boolean isReplaceExisting() {
        return replaceExisting;
    }
}
