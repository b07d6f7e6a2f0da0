/*
 * Message carrying one text string, set once by the static factory and read back through its
 * getter.
 */
package com.daldato.dxbb.firewall.event;

public class SendMessageEvent {
    private String message;

    private SendMessageEvent() {
    }

    public static SendMessageEvent create(String message) {
        SendMessageEvent o = new SendMessageEvent();
        o.message = message;
        return o;
    }

    public String getMessage() {
        return message;
    }
}
