/*
 * Event holding a number and an optional title; fromNumber sets only the number, so title stays
 * null until the chainable setTitle, which returns the same instance, is called.
 */
package com.daldato.dxbb.findnumber.event;

public class ShowSearchViewEvent {
    private String number;
    private String title;

    private ShowSearchViewEvent() {
    }

    public static ShowSearchViewEvent fromNumber(String number) {
        ShowSearchViewEvent ret = new ShowSearchViewEvent();
        ret.number = number;
        return ret;
    }

    public String getNumber() {
        return number;
    }

    public String getTitle() {
        return title;
    }

    public ShowSearchViewEvent setTitle(String title) {
        this.title = title;
        return this;
    }
}
