/*
 * Field-less signal to clear call logs by filters, built only through create.
 */
package com.daldato.dxbb.event;

public class ClearCallLogByFiltersEvent {

    private ClearCallLogByFiltersEvent() {
    }

    public static ClearCallLogByFiltersEvent create() {
        return new ClearCallLogByFiltersEvent();
    }
}
