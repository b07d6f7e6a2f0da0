/*
 * Carries a key and a value string for an item long click. Both are set together in of, the only
 * public way to create the event.
 */
package com.daldato.dxbb.event;

public class PerformItemLongClickEvent {
    private String key;
    private String value;

    private PerformItemLongClickEvent() {
    }

    public static PerformItemLongClickEvent of(String key, String value) {
        PerformItemLongClickEvent event = new PerformItemLongClickEvent();
        event.key = key;
        event.value = value;
        return event;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
