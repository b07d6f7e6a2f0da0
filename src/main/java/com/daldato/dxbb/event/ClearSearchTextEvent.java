/*
 * Field-less signal to clear the search text, created through create.
 */
package com.daldato.dxbb.event;

public class ClearSearchTextEvent {

    private ClearSearchTextEvent() {
    }

    public static ClearSearchTextEvent create() {
        return new ClearSearchTextEvent();
    }
}
