/*
 * Immutable event carrying a phone number and a manner flag. The private constructor forces
 * callers through create, which sets both fields once for the getters to read.
 */
package com.daldato.dxbb.event;

public class ShowAddContactMannerDialogEvent {

    private String phoneNumber;
    private boolean manner;

    private ShowAddContactMannerDialogEvent() {
    }

    public static ShowAddContactMannerDialogEvent create(String phoneNumber, boolean manner) {
        ShowAddContactMannerDialogEvent event = new ShowAddContactMannerDialogEvent();
        event.phoneNumber = phoneNumber;
        event.manner = manner;
        return event;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public boolean getManner() {
        return manner;
    }
}
