/*
 * Carries the phone number to search for. The private constructor leaves of as the only public way
 * to create the event.
 */
package com.daldato.dxbb.event;

public class SearchStrangeNumberEvent {
    private String number;

    private SearchStrangeNumberEvent() {
    }

    public static SearchStrangeNumberEvent of(String number) {
        SearchStrangeNumberEvent event = new SearchStrangeNumberEvent();
        event.number = number;
        return event;
    }

    public String getNumber() {
        return number;
    }
}
