/*
 * Carries the new search text. The private constructor leaves of as the only way to build the
 * event, which stores the text as given.
 */
package com.daldato.dxbb.event;

public class OnSearchTextChangedEvent {
    private String text;

    private OnSearchTextChangedEvent() {}

    public static OnSearchTextChangedEvent of(String text) {
        OnSearchTextChangedEvent event = new OnSearchTextChangedEvent();
        event.text = text;
        return event;
    }

    public String getText() {
        return text;
    }
}
