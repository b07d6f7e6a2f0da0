/*
 * Message holding one phone number; the static factory stores its parameter, named message, as the
 * number.
 */
package com.daldato.dxbb.firewall.event;

public class AddContactEvent {
    private String number;

    private AddContactEvent() {
    }

    public static AddContactEvent create(String message) {
        AddContactEvent o = new AddContactEvent();
        o.number = message;
        return o;
    }

    public String getNumber() {
        return number;
    }
}
