/*
 * Carries a search query string. The event is built only through of.
 */
package com.daldato.dxbb.event;

public class SearchEvent {
    private String query;

    private SearchEvent() {
    }

    public static SearchEvent of(String query) {
        SearchEvent event = new SearchEvent();
        event.query = query;
        return event;
    }

    public String getQuery() {
        return query;
    }
}
