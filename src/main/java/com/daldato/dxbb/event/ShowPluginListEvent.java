/*
 * Event with no fields; create is the only way to get one.
 */
package com.daldato.dxbb.event;

public class ShowPluginListEvent {

    private ShowPluginListEvent() {
    }

    public static ShowPluginListEvent create() {
        return new ShowPluginListEvent();
    }

}
