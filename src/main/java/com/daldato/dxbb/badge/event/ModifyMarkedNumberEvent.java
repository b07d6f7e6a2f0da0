/*
 * Carries a phone number and a ring-once flag between bus subscribers; instances come only from
 * create, because the constructor is private.
 */
package com.daldato.dxbb.badge.event;

public class ModifyMarkedNumberEvent {
    private String number;
    private boolean ringonce;

    private ModifyMarkedNumberEvent(String number, boolean isRingonce) {
        this.number = number;
        this.ringonce = isRingonce;
    }

    public static ModifyMarkedNumberEvent create(String number, boolean isRingonce) {
        return new ModifyMarkedNumberEvent(number, isRingonce);
    }

    public String getNumber() {
        return number;
    }

    public boolean isRingonce() {
        return ringonce;
    }
}
