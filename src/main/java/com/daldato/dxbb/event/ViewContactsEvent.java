/*
 * Event with no fields; instances come only from the static create method.
 */
package com.daldato.dxbb.event;

public class ViewContactsEvent {

    private ViewContactsEvent() {
    }

    public static ViewContactsEvent create() {
        return new ViewContactsEvent();
    }

}
