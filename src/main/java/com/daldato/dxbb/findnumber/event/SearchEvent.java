/*
 * Event holding a query and an action string that defaults to "search"; newInstance leaves the
 * query null, while fromQuery sets it.
 */
package com.daldato.dxbb.findnumber.event;

public class SearchEvent {
    private String query;
    private String action = "search";

    private SearchEvent() {
    }

    public static SearchEvent newInstance() {
        return new SearchEvent();
    }

    public static SearchEvent fromQuery(String query) {
        SearchEvent ret = new SearchEvent();
        ret.query = query;
        return ret;
    }

    public String getQuery() {
        return query;
    }

    public String getAction() {
        return action;
    }

    /**
     * Returns this so the action can be chained straight after either factory method.
     */
    public SearchEvent setAction(String action) {
        this.action = action;
        return this;
    }
}
