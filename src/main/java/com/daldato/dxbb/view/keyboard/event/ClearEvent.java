/*
 * Marker event with no data, made only through create().
 */
package com.daldato.dxbb.view.keyboard.event;

public class ClearEvent {

    private ClearEvent() {

    }

    public static ClearEvent create() {
        return new ClearEvent();
    }

}
