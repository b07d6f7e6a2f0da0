/*
 * Marker event carrying no data; instances come only from create().
 */
package com.daldato.dxbb.view.keyboard.event;

public class PasteEvent {

    private PasteEvent() {

    }

    public static PasteEvent create() {
        return new PasteEvent();
    }

}
