/*
 * Carries one tab key string; the constructor is private, so create is the only way to build it,
 * and the three constants are the known keys.
 */
package com.daldato.dxbb.badge.event;

public class ChangeTabEvent {
    public static final String TAB_UNREPORT = "unreport";
    public static final String TAB_HAS_REPORTED = "has_reported";
    public static final String TAB_SEARCH_REPORT = "search_report";

    private String data;

    private ChangeTabEvent(String data) {
        this.data = data;
    }

    public static ChangeTabEvent create(String data) {
        return new ChangeTabEvent(data);
    }

    public String getData() {
        return data;
    }

}
