/*
 * Field-less signal to restore the call log filter, built only through create.
 */
package com.daldato.dxbb.event;

public class RestoreCallLogFilterEvent {

    private RestoreCallLogFilterEvent() {
    }

    public static RestoreCallLogFilterEvent create() {
        return new RestoreCallLogFilterEvent();
    }
}
