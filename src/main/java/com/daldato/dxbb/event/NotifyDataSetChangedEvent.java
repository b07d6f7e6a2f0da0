/*
 * Field-less signal that a data set changed, created only through create.
 */
package com.daldato.dxbb.event;

public class NotifyDataSetChangedEvent {

    private NotifyDataSetChangedEvent() {
    }

    public static NotifyDataSetChangedEvent create() {
        return new NotifyDataSetChangedEvent();
    }
}
