/*
 * Message holding one phone number, built only by the static factory, whose parameter named
 * message becomes the number.
 */
package com.daldato.dxbb.firewall.event;

public class CallNumberEvent {
    private String number;

    private CallNumberEvent() {
    }

    public static CallNumberEvent create(String message) {
        CallNumberEvent o = new CallNumberEvent();
        o.number = message;
        return o;
    }

    public String getNumber() {
        return number;
    }
}
