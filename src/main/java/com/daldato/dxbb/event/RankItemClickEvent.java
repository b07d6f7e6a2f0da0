/*
 * Carries a key and a value string for a rank item click. Both are set together in of, the only
 * public factory.
 */
package com.daldato.dxbb.event;

public class RankItemClickEvent {
    private String key;
    private String value;

    private RankItemClickEvent() {

    }

    public static RankItemClickEvent of(String key, String value) {
        RankItemClickEvent event = new RankItemClickEvent();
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
