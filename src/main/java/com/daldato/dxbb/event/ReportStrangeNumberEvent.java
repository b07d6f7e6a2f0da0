/*
 * Carries a phone number to report, plus a block flag. Both fields are set together in of, which
 * is the only public way to build the event.
 */
package com.daldato.dxbb.event;

public class ReportStrangeNumberEvent {
    private String number;
    private boolean block;

    private ReportStrangeNumberEvent() {
    }

    public static ReportStrangeNumberEvent of(String number, boolean block) {
        ReportStrangeNumberEvent event = new ReportStrangeNumberEvent();
        event.number = number;
        event.block = block;
        return event;
    }

    public String getNumber() {
        return number;
    }

    public boolean isBlock() {
        return block;
    }
}
