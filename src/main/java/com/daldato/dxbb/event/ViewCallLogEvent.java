/*
 * Event holding one phone number, set only through create because the constructor is private, and
 * read back by getPhoneNumber.
 */
package com.daldato.dxbb.event;

public class ViewCallLogEvent {
    private String phoneNumber;

    private ViewCallLogEvent() {
    }

    public static ViewCallLogEvent create(String phoneNumber) {
        ViewCallLogEvent event = new ViewCallLogEvent();
        event.phoneNumber = phoneNumber;
        return event;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
