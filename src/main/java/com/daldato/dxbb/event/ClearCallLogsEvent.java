/*
 * Carries the phone number whose call logs are to be cleared. of is the only way to create one.
 */
package com.daldato.dxbb.event;

public class ClearCallLogsEvent {
    private String number;

    private ClearCallLogsEvent(String number) {
        this.number = number;
    }

    public static ClearCallLogsEvent of(String number) {
        return new ClearCallLogsEvent(number);
    }

    public String getNumber() {
        return number;
    }
}
