/*
 * Wraps a single text string; the constructor is private, so fromText is the only way to build an
 * instance.
 */
package com.daldato.dxbb.findnumber.event;

public class CallNumberEvent {
    private String text;

    private CallNumberEvent() {
    }

    public static CallNumberEvent fromText(String text) {
        CallNumberEvent ret = new CallNumberEvent();
        ret.text = text;
        return ret;
    }

    public String getText() {
        return text;
    }
}
